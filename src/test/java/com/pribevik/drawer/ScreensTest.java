/*
 * Robolectric tests that drive the erase screen and the merge screen through their views and
 * buttons. Before each test a red 320x320 PNG is written to the sign path, so in a 320x422 view
 * the picture spans y 51 to 371. Helpers take positions as fractions of the view, render the view
 * to read a pixel, send touches, and tap a button and then an entry of the open options panel by
 * content description. The effect test runs background tasks inline and idles the main looper
 * before checking the result.
 */
package com.pribevik.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pribevik.drawer.Activities.EraseActivity;
import com.pribevik.drawer.Activities.MergeActivity;
import com.pribevik.drawer.DrawView.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Both screens on a red 320x320 sign.png, in 320x422 views: the picture fills y 51 to 371. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The colour the bg_sky background shows at the points sampled.
     */
    private static final int SKY = 0xFF81D4FA;
    private final File sign = DrawingView.sign(RuntimeEnvironment.getApplication());
    private Activity activity;
    private View view;

    @Before
    public void storePicture() throws Exception {
        // The sign folder may not exist in a fresh test environment.
        sign.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(sign)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void open(Class<? extends Activity> screen, int viewId) {
        activity = Robolectric.buildActivity(screen).setup().get();
        view = activity.findViewById(viewId);
    }

    private int shown(float x, float y) {
        Bitmap shot = Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Fractions become view pixels: 0.5, 0.5 reads (160, 211), the picture's centre.
        return shot.getPixel((int) (x * 320), (int) (y * 422));
    }

    private void touch(int action, float x, float y) {
        // obtain(downTime, eventTime, action, x, y, metaState) with the position scaled by the
        // view size.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * 320, y * 422, 0));
    }

    /** Taps a button, then the entry of the open panel with that description. */
    private void tap(int id, String entry) {
        activity.findViewById(id).performClick();
        if (entry != null) {
            ArrayList<View> found = new ArrayList<>();
            activity.findViewById(R.id.options).findViewsWithText(found, entry, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // Takes the first match; if none exists, get(0) throws and the test fails.
            found.get(0).performClick();
        }
    }

    /** An eraser stroke across the middle, from x 80 to 240. */
    private void stroke() {
        if (view == null) open(EraseActivity.class, R.id.drawing);
        // The stroke runs along view y 211, which is picture y 160.
        touch(MotionEvent.ACTION_DOWN, 0.25f, 0.5f);
        touch(MotionEvent.ACTION_MOVE, 0.75f, 0.5f);
        touch(MotionEvent.ACTION_UP, 0.75f, 0.5f);
    }

    @Test
    public void eraseScreenOpensOnThePicture() {
        open(EraseActivity.class, R.id.drawing);
        assertEquals(Color.RED, shown(0.5f, 0.5f));
    }

    @Test
    public void strokeErasesARoundTrailOfTheRadius() {
        stroke();
        // y 0.465 reads row 196, 15 px from the line and erased; 0.44 reads row 185, 26 px away
        // and still red.
        assertEquals(0, shown(0.5f, 0.465f));
        assertEquals(Color.RED, shown(0.5f, 0.44f));
        // x 0.8 reads column 256, 16 px past the end at 240, erased by the cap; (256, 196) lies
        // about 22 px from that end, so it stays red and shows the cap is round, not square.
        assertEquals(0, shown(0.8f, 0.5f));
        assertEquals(Color.RED, shown(0.8f, 0.465f));
    }

    @Test
    public void undoAndRedoTakeBackAndBringBackStrokes() {
        stroke();
        tap(R.id.undo, null);
        assertEquals(Color.RED, shown(0.5f, 0.5f));
        tap(R.id.redo, null);
        assertEquals(0, shown(0.5f, 0.5f));
        tap(R.id.undo, null);
        // A new finger-down empties undone, so the following redo brings nothing back and the
        // centre stays red.
        touch(MotionEvent.ACTION_DOWN, 0, 0.5f);
        tap(R.id.redo, null);
        assertEquals(Color.RED, shown(0.5f, 0.5f));
    }

    @Test
    public void resetBringsBackThePictureAsLoaded() {
        stroke();
        stroke();
        tap(R.id.reset, null);
        // Reset drops both strokes and replays none.
        assertEquals(Color.RED, shown(0.5f, 0.5f));
    }

    @Test
    public void sizeDialogSetsEightTimesProgressAndReopensAtIt() {
        open(EraseActivity.class, R.id.drawing);
        tap(R.id.brush_size, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // Progress 5 gives radius 40, eight times the progress.
        bar.setProgress(5);
        assertEquals(40, ((DrawingView) view).getRadius());
        // Ending the drag on the bar closes the size dialog.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(dialog.isShowing());
        tap(R.id.brush_size, null);
        assertEquals(5, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void okWritesTheErasedPictureAndOpensTheMergeScreen() {
        stroke();
        tap(R.id.ok, null);
        Bitmap saved = BitmapFactory.decodeFile(sign.getPath());
        // Picture pixel (160, 160) lies on the stroke; (160, 130) is 30 px away and kept.
        assertEquals(0, saved.getPixel(160, 160));
        assertEquals(Color.RED, saved.getPixel(160, 130));
        assertEquals(MergeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mergeScreenShowsThePictureOverAPlainBackgroundAndAFingerDragsIt() {
        open(MergeActivity.class, R.id.dragging);
        // Row 21 lies above the picture's top at 51, so only the background shows.
        assertEquals(Color.WHITE, shown(0.5f, 0.05f));
        touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // The drag moves the centre 96 px right to 256, so the picture spans x 96 to 416: x 32 is
        // background and x 288 is picture.
        touch(MotionEvent.ACTION_MOVE, 0.8f, 0.5f);
        assertEquals(Color.WHITE, shown(0.1f, 0.5f));
        assertEquals(Color.RED, shown(0.9f, 0.5f));
    }

    /** Opens a panel, checks where its bar starts, and moves it. */
    private void move(int button, int bar, int start, int value) {
        tap(button, null);
        SeekBar seek = activity.findViewById(bar);
        assertEquals(start, seek.getProgress());
        seek.setProgress(value);
    }

    @Test
    public void panelBarsStartFromTheViewAndChangeThePictureOnScreen() {
        open(MergeActivity.class, R.id.dragging);
        // Zoom 50 shrinks the picture to 160x160 around (160, 211), spanning y 131 to 291, so row
        // 113 and column 32 show background.
        move(R.id.zoom, R.id.zoom_seek, 100, 50);
        assertEquals(Color.WHITE, shown(0.1f, 0.5f));
        assertEquals(Color.WHITE, shown(0.5f, 0.27f));
        move(R.id.rotate, R.id.rotate_seek, 0, 45);
        // Turned 45°, the square's corner reaches about 113 px above the centre, past row 113,
        // which lies 98 px above it, so that point turns red.
        assertEquals(Color.RED, shown(0.5f, 0.27f));
        move(R.id.opacity, R.id.opacity_seek, 255, 0);
        // Opacity 0 leaves only the white background at the centre.
        assertEquals(Color.WHITE, shown(0.5f, 0.5f));
        ViewGroup options = activity.findViewById(R.id.options);
        tap(R.id.opacity, null);
        // Tapping the open panel's button again closes it and empties options.
        assertEquals(0, options.getChildCount());
        // After another panel, a panel's button opens it again at the first tap.
        tap(R.id.effect, null);
        tap(R.id.rotate, null);
        tap(R.id.effect, null);
        assertEquals(1, options.getChildCount());
    }

    @Test
    public void effectTurnsTheStoredPictureIntoANewOneOrFailsWithAToast() {
        open(MergeActivity.class, R.id.dragging);
        // Runs the effect's background work at once; idling the main looper then delivers its
        // result to the view.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tap(R.id.effect, "invert");
        shadowOf(Looper.getMainLooper()).idle();
        // Inverted red is cyan.
        assertEquals(Color.CYAN, shown(0.5f, 0.5f));
        // Without sign.png the effect has nothing to read, so it must end in the error toast.
        sign.delete();
        // Closes the effect panel left open, so the next tap opens it again.
        tap(R.id.effect, null);
        tap(R.id.effect, "invert");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namedBackgroundReplacesTheOneBehindThePicture() {
        open(MergeActivity.class, R.id.dragging);
        tap(R.id.bckg, "bg_sky");
        assertEquals(SKY, shown(0.5f, 0.05f));
    }

    @Test
    public void galleryBackgroundIsPickedOrFailsWithAToast() throws Exception {
        open(MergeActivity.class, R.id.dragging);
        tap(R.id.bckg, "bgs");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        Uri sky = Uri.parse("content://gallery/sky");
        // Serves the bundled sky image as the content of the picked gallery entry.
        shadowOf(activity.getContentResolver()).registerInputStream(sky, new FileInputStream("src/main/res/drawable/bg_sky.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(sky));
        assertEquals(SKY, shown(0.5f, 0.05f));
        // A file named none cannot be opened, so picking it must fail with the error toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("none"))));
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesWhatTheViewShowsAsANewFile() throws Exception {
        open(MergeActivity.class, R.id.dragging);
        // Kept to prove that saving leaves sign.png byte for byte unchanged.
        byte[] before = Files.readAllBytes(sign.toPath());
        tap(R.id.bckg, "bg_sky");
        tap(R.id.save, null);
        // The new save is taken as the first file in the folder not named sign.png.
        File saved = sign.getParentFile().listFiles((dir, name) -> !name.equals("sign.png"))[0];
        Bitmap shot = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(SKY, shot.getPixel(160, 20));
        // (160, 211) is the picture's centre in the saved screen.
        assertEquals(Color.RED, shot.getPixel(160, 211));
        assertArrayEquals(before, Files.readAllBytes(sign.toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getName()));
    }
}
