/*
 * Shows the picture saved at the path given in the "corrected_path" extra, decoding it into the
 * ImageView of the image_manipulations layout.
 */
package com.lorvetor.easyimagecropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class final_image extends AppCompatActivity {
    static String TAG = "final_image";
    String image_path="";
    ImageView image_to_manipulate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.image_manipulations);
        Intent intent = getIntent();
        image_path = intent.getStringExtra("corrected_path");
        Log.d(TAG,"image_path = "+image_path);
        // Yields null for the "nil" marker or an unreadable file; passing null to setImageBitmap
        // leaves the view with no image.
        Bitmap camera_image = BitmapFactory.decodeFile(image_path);
        image_to_manipulate = findViewById(R.id.selectedImage);
        Log.d(TAG,"camera_image = "+camera_image);
        image_to_manipulate.setImageBitmap(camera_image);
    }


}
