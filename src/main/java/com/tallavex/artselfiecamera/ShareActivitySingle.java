/*
 * Shows a saved image file and hands it to the system share chooser as a JPEG stream. The path
 * arrives in the "ImagePath" extra and is kept in a field, so the share button sends the same file
 * that is on screen.
 */
package com.tallavex.artselfiecamera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** Shows a saved collage and offers to share it. */
public class ShareActivitySingle extends AppCompatActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Stored in a field because the click listener below builds its Uri from the same path.
        imagePath = getIntent().getStringExtra("ImagePath");
        ImageView sharedImage = (ImageView) findViewById(R.id.SharedImage);
        sharedImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        findViewById(R.id.ShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                // Wrapping the intent in a chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(send, "Share Image"));
            }
        });
    }
}
