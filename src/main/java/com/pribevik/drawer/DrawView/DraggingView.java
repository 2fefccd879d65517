/*
 * Draws a background stretched over the whole view, or plain white when there is none, and the
 * bitmap on top of it. The bitmap is centred at (x, y), turned by angle and scaled to fit * zoom /
 * 100, where fit is the largest uniform scale that still shows the whole bitmap in the view. Touch
 * moves add up into x and y, so a finger drags the picture. Every setter invalidates so the next
 * onDraw shows the change. onClickSave renders the view into a new bitmap and writes it with
 * DrawingView.write.
 */
package com.pribevik.drawer.DrawView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribevik.drawer.Lib.Toaster;

import java.io.File;
import java.io.InputStream;

/**
 * Shows sign.png over a background; a finger drags it. Zoom is a percentage of the size that fits
 * the view, angle turns it around its centre.
 */
public class DraggingView extends View {
    private Bitmap bitmap, background;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * x, y is the bitmap's centre in view pixels; lastX, lastY hold the previous touch point so
     * each move can add only its own delta.
     */
    private float x, y, lastX, lastY;
    private int zoom = 100, angle;

    public DraggingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // decodeFile gives null when the file is missing or cannot be decoded; onDraw then skips
        // the picture.
        bitmap = BitmapFactory.decodeFile(DrawingView.sign(context).getPath());
    }

    public int getOpacity() {
        return paint.getAlpha();
    }

    public void setOpacity(int opacity) {
        paint.setAlpha(opacity);
        invalidate();
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setTheBackground(String name) {
        int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        background = BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    public void setTheBackground(InputStream in) {
        background = BitmapFactory.decodeStream(in);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first layout, coming from size 0x0, centres the picture; later size changes
        // keep where it was dragged.
        if (oldw == 0 && oldh == 0) {
            x = w / 2f;
            y = h / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (bitmap != null) {
            // A 320x320 bitmap in a 320x422 view gives min(1, 1.32) = 1, so the whole bitmap fits
            // in both directions.
            float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            canvas.save();
            // Translate, then rotate, then scale, with the bitmap drawn at minus half its size, so
            // its centre is the pivot for turning and zooming and ends up at (x, y).
            canvas.translate(x, y);
            canvas.rotate(angle);
            // fit is a float, so the product is float before dividing and zoom 50 halves the size
            // without integer truncation.
            canvas.scale(fit * zoom / 100, fit * zoom / 100);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up only record the point, so the first move's delta is measured from where the
        // finger came down.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            x += event.getX() - lastX;
            y += event.getY() - lastY;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Writes what the view shows as a new PNG beside sign.png and tells the user its name. */
    public void onClickSave() {
        // The shot has the view's size, and draw runs onDraw, so the saved file matches what is on
        // screen.
        Bitmap shot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(shot));
        // The time-based name makes each save a new file beside sign.png and leaves sign.png
        // itself untouched.
        File file = new File(DrawingView.sign(getContext()).getParentFile(), "merge_" + System.currentTimeMillis() + ".png");
        if (DrawingView.write(getContext(), shot, file)) {
            Toaster.make(getContext(), "Saved as " + file.getPath());
        }
    }
}
