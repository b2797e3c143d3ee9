/*
 * Lets the user reshape a photo and hands back the path of the result. onCreate decodes the file
 * named by the "image_path" extra and scales it to 720x1200 into camera_image, which the drawing
 * view and every shape method read. Dragging near one of four shared corner points moves it and
 * recomputes a rotated crop. Each shape menu item masks camera_image into a new bitmap and writes
 * it through storeCorrectedPic, which records the saved path. "ok" returns the last recorded path,
 * so a shape must be chosen first or the path keeps its initial value; "close" returns "nil".
 */
package com.lorvetor.easyimagecropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class border_adjust extends AppCompatActivity {

    static String TAG = "border_adjust";
    String image_path = "";
    /**
     * Assigned only by storeCorrectedPic after a completed write, and read by CutNTransfer.
     */
    String corrected_image_path = "";
    Bitmap imageBitmap = null;
    /**
     * Rebuilt by update_corner on every drag move; onDraw paints camera_image, not this bitmap.
     */
    Bitmap corrected = null;
    /**
     * The 720x1200 scaled source that onDraw and all shape methods draw from.
     */
    Bitmap camera_image = null;
    Bitmap heart_shape = null;
    Bitmap cropped = null;

    Point start_point = new Point();
    Point end_point = new Point();

    ImageView image_to_manipulate;

    Bitmap scaled = null;
    Bitmap canny = null;
    Bitmap rotatedBitmap = null;
    Bitmap rotatedBitmap22 = null;
    Bitmap transfer_to_main = null;
    int num_countours = 0;
    /**
     * Default box is x 180 to 540 and y 320 to 960, i.e. 360 wide and 640 tall, in view pixels,
     * which match bitmap pixels because onDraw paints the image unscaled at the origin.
     */
    Point top_left = new Point(180, 320);
    Point top_right = new Point(540, 320);
    Point bot_right = new Point(540, 960);
    Point bot_left = new Point(180, 960);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_manipulations);
        Intent intent = getIntent();
        image_path = intent.getStringExtra("image_path");
        Log.d(TAG, "image_path = " + image_path);
        // decodeFile returns null when the path is missing or the file can't be decoded: there is
        // nothing to show, so the activity closes without a result.
        camera_image = BitmapFactory.decodeFile(image_path);
        if (camera_image == null) {
            finish();
            return;
        }
        // Fixed 720x1200 (3*240 by 5*240) whatever the source aspect; the hard-coded path
        // coordinates in the shape methods lie inside this size.
        camera_image = Bitmap.createScaledBitmap(camera_image, 3 * 240, 5 * 240, true);
        Log.d(TAG, "camera_image = " + camera_image);
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        //copy Display contents into Point object
        Point size = new Point();
        d.getSize(size);
        //for getting drawable, use this :
        heart_shape = BitmapFactory.decodeResource(getResources(), R.drawable.heart_outline);
        image_to_manipulate = findViewById(R.id.selectedImage);
        if (!image_path.equals("")) {
            this.imageBitmap = BitmapFactory.decodeFile(image_path);
            Log.d(TAG, "imageBitmap w,h =" + this.imageBitmap.getWidth() + " , " + this.imageBitmap.getHeight());
            scaled = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth(), imageBitmap.getHeight(), true);
            Matrix matrix = new Matrix();
            // A zero-degree rotation leaves the matrix as identity, so the call below returns an
            // unrotated same-size bitmap.
            matrix.postRotate(0);
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        }
        DrawView dv = new DrawView(this);
        // Replaces the inflated layout with the drawing view, which then takes focus.
        setContentView(dv);
        dv.requestFocus();
    }

    /**
     * Touch-driven view: a press picks the corner within 50 px, each move drags that corner and
     * recrops, and every event redraws.
     */
    public class DrawView extends View implements View.OnTouchListener {
        private Canvas mCanvas;
        private Path mPath;
        private Paint mPaint;
        private float mX, mY;
        private static final String TAG = "DrawView";
        /**
         * 0 means no corner is held; 1 to 4 are top-left, top-right, bottom-right and bottom-left,
         * chosen on ACTION_DOWN.
         */
        private int moving_corner = 0;
        private ArrayList<Point> points3 = new ArrayList<Point>();


        public DrawView(Context context) {
            super(context);

            setFocusable(true);
            setFocusableInTouchMode(true);

            this.setOnTouchListener(this);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            // Opaque red, as ARGB.
            mPaint.setColor(0xFFFF0000);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(6);

            mCanvas = new Canvas();
        }

        // override onSizeChanged
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        // override onDraw
        @Override
        protected void onDraw(Canvas canvas) {
            if (camera_image != null) {
                Log.d(TAG, "draw corrected------");
                Log.d(TAG, "onDraw background = " + camera_image +";;w,h= "+camera_image.getWidth()+","+camera_image.getHeight());
                // Drawn unscaled at (0,0), so a touch at view (x,y) is bitmap pixel (x,y), which
                // update_corner passes to createBitmap as crop offsets.
                canvas.drawBitmap(camera_image, 0.0f, 0.0f, null);
            }
        }

        private static final float MINP = 0.25f;
        private static final float MAXP = 0.75f;

        private void touch_start(float x, float y) {
            mX = x;
            mY = y;
        }

        // only accept a move once it exceeds the touch tolerance
        private void touch_move(float x, float y) {
            // With a tolerance of 4, a move of (3,3) is ignored while (4,0) is accepted and
            // becomes the new reference point.
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mX = x;
                mY = y;
            }
        }

        private void touch_up() {

        }

        private static final float TOUCH_TOLERANCE = 4;

        /**
         * Moves the chosen corner to the touch point, truncating the floats to ints; corner 0
         * changes no point but still recomputes the crop from the current corners.
         */
        void update_corner(float x, float y, int which_corner) {
            switch (which_corner) {
                case 1:
                    top_left.x = (int) x;
                    top_left.y = (int) y;
                    break;
                case 2:
                    top_right.x = (int) x;
                    top_right.y = (int) y;
                    break;
                case 3:
                    bot_right.x = (int) x;
                    bot_right.y = (int) y;
                    break;
                case 4:
                    bot_left.x = (int) x;
                    bot_left.y = (int) y;
                    break;
                default:
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // Only top_left, top_right.x and bot_left.y shape the crop; bot_right never does.
            // createBitmap refuses a box whose width or height is not positive or that leaves the
            // bitmap; the last crop then stays. The 90-degree rotation swaps the sides, so the
            // default 360x640 box yields a 640x360 bitmap.
            try {
                corrected = Bitmap.createBitmap(camera_image, top_left.x, top_left.y, (top_right.x-top_left.x), (bot_left.y-top_left.y), matrix, true);
            } catch (IllegalArgumentException e) {
            }
        }

        // returns the corner (1-4) within 50px of the touch, or 0 if none
        int check_which(float x, float y) {
            // Corners are tested in the order 4, 3, 2, 1, so when two lie within 50 px of the
            // touch the higher number wins. Example: a touch at (200,330) gives d1 = sqrt(20*20 +
            // 10*10) ≈ 22.4 while the others exceed 50, so corner 1 is chosen.
            int which_corner = 0;
            double d1 = Math.sqrt((top_left.x - (int) x) * (top_left.x - (int) x) + (top_left.y - (int) y) * (top_left.y - (int) y));
            double d2 = Math.sqrt((top_right.x - (int) x) * (top_right.x - (int) x) + (top_right.y - (int) y) * (top_right.y - (int) y));
            double d3 = Math.sqrt((bot_right.x - (int) x) * (bot_right.x - (int) x) + (bot_right.y - (int) y) * (bot_right.y - (int) y));
            double d4 = Math.sqrt((bot_left.x - (int) x) * (bot_left.x - (int) x) + (bot_left.y - (int) y) * (bot_left.y - (int) y));
            double d0 = Math.sqrt(x * x + y * y);
            if (d4 < 50) {
                which_corner = 4;
            } else if (d3 < 50) {
                which_corner = 3;
            } else if (d2 < 50) {
                which_corner = 2;
            } else if (d1 < 50) {
                which_corner = 1;
            } else {
                which_corner = 0;
            }
            return which_corner;
        }

        // override onTouch
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press away from every corner sets 0, so the moves that follow leave all
                    // points in place.
                    moving_corner = check_which(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Every move event recrops right away, with no touch tolerance applied.
                    update_corner(x, y, moving_corner);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            // Returning true consumes the gesture, so the later MOVE and UP events keep arriving
            // here.
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.close:
                Discard();
                return true;
            case R.id.ok:
                Log.d(TAG, "go cutNTransfer");
                CutNTransfer();
                return true;
           case R.id.Circle:
                sweetCircle();
                return true;
            case R.id.Oval:
                sweetOval();
                return true;
            case R.id.Heart:
                // The Heart item draws the sweetHeart2 outline.
                sweetHeart2();
                return true;
            case R.id.Trapezoid:
                sweetTrapezoid();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Paints an opaque oval and then the image in SRC_IN mode, so image pixels stay only where the
     * oval has alpha; outside the oval the ARGB_8888 output stays transparent, which the PNG
     * keeps.
     */
    void sweetOval() {
        int min = Math.min(camera_image.getWidth(), camera_image.getHeight());
        Bitmap output = Bitmap.createBitmap(min, min / 2 + min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The rect fills the min x 1.5*min output: 720x1080 at 720x1200.
        final Rect rect = new Rect(0, 0, min, min / 2 + min);
        final RectF rectF = new RectF(rect);

        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Centres the image on the oval. At 720x1200, left = 0 and top = (1080-1200)/2 = -60, so
        // the middle 1080 rows show.
        final float left = (min-camera_image.getWidth())/2;
        // The division is done in ints before the float conversion, so an odd difference rounds
        // toward zero.
        final float top = (min / 2 + min-camera_image.getHeight())/2;

        canvas.drawBitmap(camera_image, left, top, paint);

        storeCorrectedPic(output);
    }
    /**
     * Frames the image in a white ring: at width 720 the canvas is 750x750, the image sits at
     * (15,15), its rows past the square fall outside, and the ring is centred at 375 with radius
     * 368 and stroke 15.
     */
    void sweetCircle2(){
       int max =  (camera_image.getWidth());

        Bitmap output = Bitmap.createBitmap(max+30, max+30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(camera_image,15.0f,15.0f, null);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(15);
        p.setAntiAlias(true);
        canvas.drawCircle(canvas.getWidth()/2, canvas.getWidth()/2, (canvas.getWidth()/2)-7, p);
        storeCorrectedPic(output);
    }
    /**
     * Cuts a fixed trapezoid with a top edge of 400 px at y 400 and a bottom edge of 600 px at y
     * 800; clipPath and SRC_IN together keep the image only inside it, on a transparent full-size
     * canvas.
     */
    void sweetTrapezoid(){
        int width = camera_image.getWidth();
        int height = camera_image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path mPath = new Path();
        mPath.reset();

        mPath.moveTo( 160,400);//lt corner
        mPath.lineTo(560,400);
        mPath.lineTo( 660,800);
        mPath.lineTo( 60,800);
        mPath.lineTo( 160,400);


        mPath.close();
        canvas.clipPath(mPath);

        canvas.drawPath(mPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(camera_image, 0.0f,0.0f, paint);
        storeCorrectedPic(output);
    }
    /**
     * Returns the marker "nil" instead of a file path and closes the activity.
     */
    void Discard(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("corrected_path","nil");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes the bitmap as PNG to the file from MainActivity.getOutputMediaFile; PNG is lossless,
     * so the quality value 100 has no effect. A null file only logs and returns, leaving
     * corrected_image_path unchanged.
     */
    void storeCorrectedPic(Bitmap output)
    {
        File pictureFile = MainActivity.getOutputMediaFile();

        if (pictureFile == null)
        {
            Log.d(TAG, " storeCorrectedPicError " +
                    "  creating media file, check storage permissions:" +
                    "pictureFile is null ");
            return;
        }
        pictureFile.setReadable(true);
        pictureFile.setWritable(true);
        Log.d(TAG, "doing picture call back: "+pictureFile.getAbsolutePath());

        try
        {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            output.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Recorded once written, so a failed write keeps the previous path.
            corrected_image_path= pictureFile.getAbsolutePath();
            Log.d(TAG, "PictureCallback written to output stream: "+pictureFile.getAbsolutePath());
        }
        catch (IOException e)
        {
        }
    }
    /**
     * Masks the image to a min x min circle and centres it: at 720x1200, min is 720, left is 0 and
     * top is (720-1200)/2 = -240, so rows 240 to 959 show.
     */
    void sweetCircle(){
        int min = Math.min(camera_image.getWidth(), camera_image.getHeight());
        Bitmap output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, min, min);
        final RectF rectF = new RectF(rect);

        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        final float left = (min-camera_image.getWidth())/2;
        final float top = (min-camera_image.getHeight())/2;

        canvas.drawBitmap(camera_image, left, top, paint);

        storeCorrectedPic(output);
    }

    /**
     * Builds a small heart from arcs of two 100-px circles meeting at x 360 with a cusp at
     * (360,700), then masks the full-size image to it as in sweetTrapezoid.
     */
    void sweetHeart() {
        int width = camera_image.getWidth();
        int height = camera_image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path mPath = new Path();

        mPath.reset();
        mPath.addArc(260, 500, 360, 600, 0, -217);//lt corner
        mPath.lineTo(360, 700);//cusp
        mPath.lineTo(450, 580);//center
        mPath.addArc(360, 500, 460, 600, -180, 217);//rt corner

        mPath.close();
        canvas.clipPath(mPath);

        canvas.drawPath(mPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(camera_image, 0.0f, 0.0f, paint);
        storeCorrectedPic(output);

    }

    /**
     * Like sweetHeart2, but a relative quadratic curve from the left arc's end replaces the line
     * to the cusp.
     */
    void sweetHeart3() {
        int width = camera_image.getWidth();
        int height = camera_image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path mPath = new Path();

        mPath.reset();
        mPath.addArc(10, 200, 360, 530, 0, -220);//lt corner
        mPath.rQuadTo(360, 900, 120, 800);//lt corner
        mPath.lineTo(668, 448);//cusp

        mPath.addArc(360, 200, 690, 530, -180, +210);//rt corner

        mPath.close();
        canvas.clipPath(mPath);

        canvas.drawPath(mPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(camera_image, 0.0f, 0.0f, paint);
        storeCorrectedPic(output);

    }

    /**
     * Left lobe: an arc in the box x 10..360, y 200..530, sweeping 220 degrees counterclockwise
     * from the right side over the top. Straight lines then run to (360,900) and (668,448) before
     * the right lobe's arc in the box x 360..690. The outline clips the canvas and SRC_IN keeps
     * the 720x1200 image only inside it.
     */
    void sweetHeart2() {
        int width = camera_image.getWidth();
        int height = camera_image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path mPath2 = new Path();
        mPath2.reset();

        mPath2.addArc(10, 200, 360, 530, 0, -220);//lt corner
        // addArc starts a new contour, so these lines continue from the end of the left arc, and
        // close() below shuts only the right arc's contour.
        mPath2.lineTo(360, 900);//cusp
        mPath2.lineTo(668, 448);//center
        mPath2.addArc(360, 200, 690, 530, -180, +210);//rt corner

        mPath2.close();
        canvas.clipPath(mPath2);

        canvas.drawPath(mPath2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(camera_image, 0.0f, 0.0f, paint);

        storeCorrectedPic(output);
    }

    /**
     * Sends back whatever path storeCorrectedPic last recorded, in the "corrected_path" extra,
     * then finishes.
     */
    void CutNTransfer() {
        Log.d(TAG, " corrected_image_path = " + corrected_image_path);
        Intent intent = new Intent(getApplicationContext(), final_image.class);
        intent.putExtra("corrected_path", corrected_image_path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
