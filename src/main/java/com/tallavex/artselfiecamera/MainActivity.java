/*
 * Lists the 32 collage choices, opens the GalleryFinal photo picker for the chosen row, and starts
 * the matching collage screen with the picked path. The row index is stored in chosenFrame when
 * the row is tapped. The picker callback reads it later to pick the screen class and the frame
 * number. Each row is decoded as row / 8 for the photo count and row % 8 for the frame.
 */
package com.tallavex.artselfiecamera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.tallavex.artselfiecamera.collage.FourCollageFrame;
import com.tallavex.artselfiecamera.collage.OneCollageFrame;
import com.tallavex.artselfiecamera.collage.ThreeCollageFrame;
import com.tallavex.artselfiecamera.collage.TwoCollageFrame;
import com.tallavex.artselfiecamera.gallery.GlideImageLoader;
import com.tallavex.artselfiecamera.gallery.ScrollPauseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the 32 collage frames; a tap picks a photo and opens that frame with it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Indexed by row / 8, so rows 0–7 open OneCollageFrame and rows 24–31 open FourCollageFrame.
     */
    private static final Class<?>[] SCREENS = {OneCollageFrame.class, TwoCollageFrame.class,
            ThreeCollageFrame.class, FourCollageFrame.class};
    private static final int PICK_REQUEST_CODE = 1000;
    /**
     * The tapped row, 0 to 31. It is kept from the tap until the picker reports back, because the
     * callback has no other way to know which frame was asked for.
     */
    private int chosenFrame;

    private GalleryFinal.OnHanlderResultCallback pickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // The picker is opened in single mode, so only the first photo of the list is used.
            String path = resultList.get(0).getPhotoPath();
            // Example: row 13 gives 13 / 8 = 1, which is TwoCollageFrame, and 13 % 8 = 5 as its
            // Position extra.
            Intent intent = new Intent(getApplicationContext(), SCREENS[chosenFrame / 8]);
            intent.putExtra("Position", chosenFrame % 8);
            // The one-photo frames (rows 0–7) get "Path" as a plain String. Every other frame gets
            // a String array that holds the single picked path.
            if (chosenFrame < 8) {
                intent.putExtra("Path", path);
            } else {
                intent.putExtra("Path", new String[]{path});
            }
            startActivity(intent);
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // On failure only the picker's message is shown; no screen is started.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> frames = new ArrayList<String>();
        for (int i = 0; i < 32; i++) {
            // Builds labels that match the decoding in the callback. For example, i = 13 gives "2
            // photos, frame 6".
            frames.add((i / 8 + 1) + (i < 8 ? " photo" : " photos") + ", frame " + (i % 8 + 1));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, frames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenFrame = position;
                ThemeConfig themeConfig = new ThemeConfig.Builder()
                        .a(getResources().getDrawable(R.drawable.background_image))
                        .b(getResources().getDrawable(R.drawable.background_image))
                        .a(R.color.transpent).d(R.color.transpent)
                        .b(R.color.transpent)
                        .a(R.color.white).g(R.color.transpent).c(Color.BLACK).build();
                FunctionConfig functionConfig = new FunctionConfig.Builder()
                        .d(true).a(true).b(true).c(true).h(true)
                        .f(false).e(false).g(false).build();
                // GalleryFinal is initialised again on every tap, with the Glide loader, the theme
                // built above, and a scroll listener that pauses image loads on fling but not on
                // slow scrolls.
                GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(),
                        new GlideImageLoader(), themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(
                                new ScrollPauseListener(false, true)).build());
                // The picked result comes back through pickListener, not through onActivityResult.
                GalleryFinal.openGallerySingle(PICK_REQUEST_CODE, functionConfig, pickListener);
            }
        });
        setContentView(list);
    }
}
