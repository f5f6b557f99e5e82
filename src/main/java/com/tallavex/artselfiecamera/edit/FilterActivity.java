/*
 * Loads the photo at the "image" extra path and lets the user switch between four per-pixel colour
 * filters. On Done it writes the current result to a JPEG in the cache directory and returns its
 * file Uri in "ImageUri". Each filter button recomputes the result from the unfiltered photo, so
 * filters replace each other instead of stacking.
 */
package com.tallavex.artselfiecamera.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tallavex.artselfiecamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Applies a colour filter to a photo and returns the filtered copy as a JPEG file. */
public class FilterActivity extends AppCompatActivity {

    /**
     * Filter codes read by apply. ORIGINAL, or any other unknown value, leaves the colour channels
     * unchanged.
     */
    static final int ORIGINAL = 0;
    static final int GRAYSCALE = 1;
    static final int SEPIA = 2;
    static final int INVERT = 3;

    /**
     * Kept unfiltered as the source for every filter button.
     */
    private Bitmap photo;
    private Bitmap filtered;
    private ImageView filterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterImage = (ImageView) findViewById(R.id.FilterImage);
        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        // Starts as the same bitmap as photo, so pressing Done with no filter chosen saves the
        // original.
        filtered = photo;
        filterImage.setImageBitmap(filtered);

        findViewById(R.id.FilterOriginal).setOnClickListener(filterButton(ORIGINAL));
        findViewById(R.id.FilterGrayscale).setOnClickListener(filterButton(GRAYSCALE));
        findViewById(R.id.FilterSepia).setOnClickListener(filterButton(SEPIA));
        findViewById(R.id.FilterInvert).setOnClickListener(filterButton(INVERT));

        findViewById(R.id.FilterDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name uses the current time, so saves made in different milliseconds do
                // not overwrite each other.
                File file = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".jpeg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Saved as JPEG at quality 100. The JPEG format stores no alpha channel.
                    filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    // On a write error the activity shows a toast and stays open without a result.
                    Toast.makeText(FilterActivity.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("ImageUri", Uri.fromFile(file).toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private View.OnClickListener filterButton(final int filter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always filters from photo, not from the previous result.
                filtered = filter(photo, filter);
                filterImage.setImageBitmap(filtered);
            }
        };
    }

    /** Returns a new bitmap with the filter applied to each pixel of the source. */
    static Bitmap filter(Bitmap source, int filter) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Holds every pixel, row by row, for example 640 × 480 = 307200 entries.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = apply(filter, pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** The filter's rule for one ARGB pixel; alpha is kept. */
    static int apply(int filter, int argb) {
        // The alpha byte is kept in its place, so it can be ORed straight back in.
        int a = argb & 0xff000000;
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int nr = r;
        int ng = g;
        int nb = b;
        if (filter == GRAYSCALE) {
            // These weights add up to 1, so the result stays within 0–255 without clamping. For
            // example, pure red (255, 0, 0) gives 0.299 × 255 = 76 on every channel.
            nr = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            ng = nr;
            nb = nr;
        } else if (filter == SEPIA) {
            // These weights can go past 255, so each channel is clamped. For example, white (255,
            // 255, 255) gives 344 → 255 for red, 306 → 255 for green, and 0.937 × 255 = 238 for
            // blue.
            nr = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
            ng = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
            nb = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
        } else if (filter == INVERT) {
            // Each channel is mirrored, so (10, 200, 255) becomes (245, 55, 0).
            nr = 255 - r;
            ng = 255 - g;
            nb = 255 - b;
        }
        // Every channel is within 0–255, so the shifted values never overlap with each other or
        // with the alpha byte.
        return a | (nr << 16) | (ng << 8) | nb;
    }
}
