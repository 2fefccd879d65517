/*
 * Loads sign.png once as original and keeps an erasable copy, picture, shown centre-fitted through
 * matrix. inverse maps touches back into picture coordinates. Each finger-down adds a Stroke and
 * clears undone; moves extend the stroke and clear its path on picture at once. Undo and redo move
 * strokes between the two lists, and redraw rebuilds picture from original by replaying every
 * stroke in order. onClickSave writes picture back to sign.png and, on success, opens the merge
 * screen.
 */
package com.pribevik.drawer.DrawView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribevik.drawer.Activities.MergeActivity;
import com.pribevik.drawer.Lib.Toaster;
import com.pribevik.drawer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shows sign.png fitted into the view and erases it along finger strokes, kept in picture
 * coordinates so that undo, redo and reset can draw it anew.
 */
public class DrawingView extends View {
    /** A stroke, with its width in picture pixels. */
    private static class Stroke extends Path {
        /**
         * Fixed when the stroke starts, so zooming or a later radius change does not alter strokes
         * already made.
         */
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private final File file;
    private final Bitmap original;
    private Bitmap picture;
    /**
     * strokes are replayed in order by redraw; undone is a stack for redo that any new stroke
     * empties.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>(), undone = new ArrayList<>();
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in view pixels; it is turned into picture pixels only at finger-down.
     */
    private int radius;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        file = sign(context);
        original = BitmapFactory.decodeFile(file.getPath());
        // CLEAR makes every pixel under the stroke fully transparent rather than painting a
        // colour.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        redraw();
    }

    /** The picture that both screens work on: sign.png in the photo_path folder. */
    public static File sign(Context context) {
        // The resource string is joined to the name with no separator added, so it must end with
        // one for the file to lie inside that folder.
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.photo_path) + "sign.png");
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private void redraw() {
        if (original != null) {
            // A mutable copy is needed for a Canvas to draw on it, and starting from original each
            // time lets undone strokes vanish, since cleared pixels cannot be restored in place.
            picture = original.copy(Bitmap.Config.ARGB_8888, true);
            for (Stroke stroke : strokes) {
                erase(stroke);
            }
            invalidate();
        }
    }

    private void erase(Stroke stroke) {
        eraser.setStrokeWidth(stroke.width);
        new Canvas(picture).drawPath(stroke, eraser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (original != null) {
            // CENTER scales uniformly and centres the picture: 320x320 in 320x422 gives scale 1
            // and a y offset of 51.
            matrix.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null) {
            canvas.drawBitmap(picture, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a picture loads, returning false leaves the touch stream to other views.
        if (picture == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // mapRadius turns the view radius into picture pixels and doubling it gives the stroke
            // width; at scale 1, radius 40 gives width 80.
            strokes.add(new Stroke(inverse.mapRadius(radius) * 2));
            undone.clear();
            strokes.get(strokes.size() - 1).moveTo(point[0], point[1]);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        Stroke stroke = strokes.get(strokes.size() - 1);
        stroke.lineTo(point[0], point[1]);
        // The whole path is drawn again on each move; clearing pixels that are already clear
        // changes nothing.
        erase(stroke);
        invalidate();
        return true;
    }

    public void onClickUndo() {
        if (!strokes.isEmpty()) {
            // The removed stroke is pushed onto undone for redo, and the remaining strokes are
            // replayed from original.
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void onClickRedo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    public void onClickReset() {
        strokes.clear();
        undone.clear();
        redraw();
    }

    /** Writes the erased picture back to sign.png and opens the merge screen on it. */
    public void onClickSave() {
        // The folder may not exist yet, and FileOutputStream does not create it.
        file.getParentFile().mkdirs();
        // The merge screen reads sign.png, so it opens only after a successful write.
        if (write(getContext(), picture, file)) {
            getContext().startActivity(new Intent(getContext(), MergeActivity.class));
        }
    }

    /** Writes bitmap to file as PNG; when that fails, tells the user and answers false. */
    static boolean write(Context context, Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        } catch (Exception e) {
            Toaster.make(context, context.getString(R.string.something_wrong));
            return false;
        }
    }
}
