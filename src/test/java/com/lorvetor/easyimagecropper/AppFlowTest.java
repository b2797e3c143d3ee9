/*
 * Runs the whole app under Robolectric with native graphics, so the pixels drawn and the PNGs
 * written are real. Each test takes the picture through MainActivity, then either drives
 * border_adjust through its menu items and touch events or checks the stored PNG pixel by pixel.
 * The helpers must be called in order: takePicture sets adjustRequest, and finish relies on it to
 * return border_adjust's answer to MainActivity.
 */
package com.lorvetor.easyimagecropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs the app as it is joined: the launcher starts MainActivity, the test answers its camera
 * request with a picture (top half red, bottom half blue), then drives border_adjust and reads what
 * final_image shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh MainActivity; setup()
     * has already run onCreate, so the camera request is waiting.
     */
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Set only by takePicture; finish and the tests that read image_path need it set first.
     */
    Intent adjustRequest;

    static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        // The clip limits the second drawColor to rows 0 to 299, so the top half is red and the
        // rest stays blue.
        canvas.clipRect(0, 0, 360, 300);
        canvas.drawColor(Color.RED);
        return picture;
    }

    /** Plays the camera app: answers MainActivity's request, and opens what it starts next. */
    border_adjust takePicture() {
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // receiveResult matches the camera Intent to its request code, so MainActivity's
        // onActivityResult sees CAMERA_REQUEST.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        adjustRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the very Intent MainActivity started, so border_adjust receives the
        // image_path extra.
        return Robolectric.buildActivity(border_adjust.class, adjustRequest).setup().get();
    }

    static void choose(border_adjust adjust, int item) {
        Menu menu = shadowOf(adjust).getOptionsMenu();
        // onOptionsItemSelected returns true only when the item is handled, so an ignored menu
        // item fails the test.
        assertTrue(adjust.onOptionsItemSelected(menu.findItem(item)));
    }

    /** Hands border_adjust's answer back to MainActivity and returns what final_image shows. */
    Bitmap finish(border_adjust adjust) {
        // border_adjust must have called finish; otherwise its result code and Intent would not be
        // final yet.
        assertTrue(adjust.isFinishing());
        // final_image is started with plain startActivity, so it is read with
        // getNextStartedActivity rather than the ForResult variant.
        shadowOf(main).receiveResult(adjustRequest, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        Intent show = shadowOf(main).getNextStartedActivity();
        final_image result = Robolectric.buildActivity(final_image.class, show).setup().get();
        ImageView shown = result.findViewById(R.id.selectedImage);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    static Bitmap stored(border_adjust adjust) {
        return BitmapFactory.decodeFile(adjust.corrected_image_path);
    }

    static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0; only the action and coordinates matter to
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static View drawView(border_adjust adjust) {
        // The first child of the content frame is the view border_adjust set as its content, which
        // draws the picture and takes the touches.
        return ((ViewGroup) adjust.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startStoresThePictureAndOpensBorderAdjust() {
        takePicture();
        assertEquals(border_adjust.class.getName(), adjustRequest.getComponent().getClassName());
        Bitmap stored = BitmapFactory.decodeFile(adjustRequest.getStringExtra("image_path"));
        assertEquals(360, stored.getWidth());
        assertEquals(Color.RED, stored.getPixel(10, 10));
    }

    @Test
    public void cancelledCameraClosesTheApp() {
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // null data is fine because MainActivity checks resultCode before reading data.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void showsThePictureScaledAtTheOrigin() {
        border_adjust adjust = takePicture();
        // The canvas is larger than the drawn picture, so the empty area beyond it can be checked
        // too. The 360×600 picture appears doubled to 720×1200 at the origin: row 590 still lies
        // in the red half (below 600), and (719, 1199) is its last blue pixel.
        Bitmap screen = Bitmap.createBitmap(800, 1300, Bitmap.Config.ARGB_8888);
        drawView(adjust).draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(5, 590));
        assertEquals(Color.BLUE, screen.getPixel(719, 1199));
        assertEquals(0, Color.alpha(screen.getPixel(760, 1250)));
    }

    @Test
    public void aPictureThatCanNotBeReadClosesTheApp() {
        takePicture();
        // Deleting the file before border_adjust is built makes its image load fail, so it
        // finishes at once with a code other than RESULT_OK.
        new File(adjustRequest.getStringExtra("image_path")).delete();
        border_adjust adjust = Robolectric.buildActivity(border_adjust.class, adjustRequest).setup().get();
        assertTrue(adjust.isFinishing());
        shadowOf(main).receiveResult(adjustRequest, shadowOf(adjust).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void dragsOnlyTheCornerThatIsTouched() {
        border_adjust adjust = takePicture();
        View drawView = drawView(adjust);
        // (400, 600) is not on a corner, so the move leaves top_left at (180, 320) and the
        // corrected width at 640.
        touch(drawView, MotionEvent.ACTION_DOWN, 400, 600);
        touch(drawView, MotionEvent.ACTION_MOVE, 10, 10);
        assertEquals(new Point(180, 320), adjust.top_left);
        assertEquals(640, adjust.corrected.getWidth());
        // (190, 330) lies near top_left, which grabs that corner. The move then puts top_left at
        // (100, 200) and the corrected size becomes 760×440.
        touch(drawView, MotionEvent.ACTION_DOWN, 190, 330);
        touch(drawView, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(new Point(100, 200), adjust.top_left);
        assertEquals(760, adjust.corrected.getWidth());
        assertEquals(440, adjust.corrected.getHeight());
        // The same corner stays held through the next move even though x jumps to 600, and the
        // width stays 760.
        touch(drawView, MotionEvent.ACTION_MOVE, 600, 200);
        assertEquals(new Point(600, 200), adjust.top_left);
        assertEquals(760, adjust.corrected.getWidth());
    }

    @Test
    public void circleIsShownAfterOk() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.Circle);
        Bitmap circle = stored(adjust);
        // The circle comes out as a 720×720 square. Red near the top, blue near the bottom and
        // transparent corners show that the picture is clipped to a round shape.
        assertEquals(720, circle.getWidth());
        assertEquals(720, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(360, 100));
        assertEquals(Color.BLUE, circle.getPixel(360, 620));
        assertEquals(0, Color.alpha(circle.getPixel(5, 5)));
        choose(adjust, R.id.ok);
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        assertEquals(Color.BLUE, finish(adjust).getPixel(360, 620));
    }

    @Test
    public void ovalStandsWholeInThePng() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.Oval);
        Bitmap oval = stored(adjust);
        assertEquals(720, oval.getWidth());
        assertEquals(1080, oval.getHeight());
        // Pixels 3 rows from the top and 4 from the bottom at the centre column are still opaque,
        // so the oval reaches the edges of the 720×1080 PNG. Both corners are transparent.
        assertEquals(Color.RED, oval.getPixel(360, 3));
        assertEquals(Color.BLUE, oval.getPixel(360, 1076));
        assertEquals(0, Color.alpha(oval.getPixel(5, 5)));
        assertEquals(0, Color.alpha(oval.getPixel(715, 1074)));
    }

    @Test
    public void aSecondShapeWorksOnTheSamePictureAndOkReturnsIt() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.Circle);
        Bitmap circle = stored(adjust);
        // The second shape is cut from the same source picture, not from the circle, and it gets a
        // new stored file; the circle decoded earlier keeps its red top.
        choose(adjust, R.id.Trapezoid);
        Bitmap trapezoid = stored(adjust);
        assertEquals(Color.RED, circle.getPixel(360, 100));
        assertEquals(Color.BLUE, trapezoid.getPixel(100, 790));
        choose(adjust, R.id.ok);
        // 1200 is the trapezoid's height, so ok hands back the last shape made.
        assertEquals(1200, finish(adjust).getHeight());
    }

    @Test
    public void heartKeepsThePictureInsideTheHeart() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.Heart);
        Bitmap heart = stored(adjust);
        assertEquals(1200, heart.getHeight());
        assertEquals(Color.RED, heart.getPixel(185, 300));
        assertEquals(Color.BLUE, heart.getPixel(360, 800));
        assertEquals(0, Color.alpha(heart.getPixel(5, 5)));
        assertEquals(0, Color.alpha(heart.getPixel(360, 1100)));
    }

    @Test
    public void trapezoidKeepsThePictureInsideTheTrapezoid() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.Trapezoid);
        Bitmap trapezoid = stored(adjust);
        assertEquals(1200, trapezoid.getHeight());
        assertEquals(Color.RED, trapezoid.getPixel(360, 450));
        assertEquals(Color.BLUE, trapezoid.getPixel(100, 790));
        assertEquals(0, Color.alpha(trapezoid.getPixel(100, 450)));
        assertEquals(0, Color.alpha(trapezoid.getPixel(360, 850)));
    }

    @Test
    public void okBeforeAShapeShowsNothing() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.ok);
        // With no shape chosen the path is empty, and final_image then shows no bitmap.
        assertEquals("", shadowOf(adjust).getResultIntent().getStringExtra("corrected_path"));
        assertNull(finish(adjust));
    }

    @Test
    public void noPictureFolderWritesNothingAndOkHandsOnEmpty() throws Exception {
        border_adjust adjust = takePicture();
        File picture = new File(adjustRequest.getStringExtra("image_path"));
        File folder = picture.getParentFile();
        // Puts an empty regular file where the folder was, so nothing can be created inside it.
        // The && chain fails the test if any of the three steps fails.
        assertTrue(picture.delete() && folder.delete() && folder.createNewFile());
        choose(adjust, R.id.Circle);
        // The placeholder file still has length 0, so the circle was written nowhere.
        assertEquals(0, folder.length());
        choose(adjust, R.id.ok);
        assertEquals("", shadowOf(adjust).getResultIntent().getStringExtra("corrected_path"));
    }

    @Test
    public void closeShowsNothing() {
        border_adjust adjust = takePicture();
        choose(adjust, R.id.close);
        // close answers with the literal "nil" instead of an empty path, and final_image shows no
        // bitmap for it either.
        assertEquals("nil", shadowOf(adjust).getResultIntent().getStringExtra("corrected_path"));
        assertNull(finish(adjust));
    }
}
