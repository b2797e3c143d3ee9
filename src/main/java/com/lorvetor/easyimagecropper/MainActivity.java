/*
 * Starts the camera at launch, writes the returned thumbnail to a new PNG file, passes that file's
 * path to border_adjust, and then opens final_image with whatever path border_adjust sends back.
 * Both answers arrive in onActivityResult, which tells them apart by request code. The picture
 * travels between activities only as a file path, never as a bitmap.
 */
package com.lorvetor.easyimagecropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a picture with the camera app, hands it to border_adjust and shows what comes back in
 * final_image. Any answer that is not RESULT_OK closes the app.
 */
public class MainActivity extends AppCompatActivity {

    static String TAG = "MainActivity";
    /**
     * The two request codes are how onActivityResult tells the camera's answer from
     * border_adjust's answer.
     */
    static final int CAMERA_REQUEST = 1;
    static final int ADJUST_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first, so a cancelled or failed answer from either step never reaches code that
        // reads data, which may be null in that case.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == CAMERA_REQUEST) {
            // ACTION_IMAGE_CAPTURE without an output location returns only a small Bitmap under
            // the "data" extra.
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            File pictureFile = getOutputMediaFile();
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                // PNG is lossless, so the quality argument 100 has no effect on it.
                picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                Log.d(TAG, "can't store the picture: " + e);
                finish();
                return;
            }
            Intent intent = new Intent(this, border_adjust.class);
            // Only the path goes into the Intent, so the bitmap itself never has to fit in the
            // Intent's extras.
            intent.putExtra("image_path", pictureFile.getAbsolutePath());
            startActivityForResult(intent, ADJUST_REQUEST);
        } else {
            // Reached for ADJUST_REQUEST with RESULT_OK; corrected_path is forwarded unchanged,
            // including the "" and "nil" values the tests expect border_adjust to send.
            Intent intent = new Intent(this, final_image.class);
            intent.putExtra("corrected_path", data.getStringExtra("corrected_path"));
            startActivity(intent);
        }
    }

    /**
     * A new file with a time stamp in its name, in the app's folder under the public Pictures
     * directory, or null when that folder can't be made.
     */
    static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "EasyImageCropper");
        // The result is not checked; if the folder is missing, createTempFile below throws and the
        // method returns null.
        mediaStorageDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            // createTempFile inserts generated characters between prefix and suffix, so two
            // pictures taken in the same second still get different files.
            return File.createTempFile("IMG_" + timeStamp + "_", ".png", mediaStorageDir);
        } catch (IOException e) {
            Log.d(TAG, "can't make a file in " + mediaStorageDir + ": " + e);
            return null;
        }
    }
}
