/*
 * Loads one image into a zoomable PhotoView that fills the screen. onCreate binds the view, reads
 * imageSource from the intent extras and starts loadImage, which decodes on a worker thread and
 * posts the bitmap back to the UI thread. A FullscreenController is shown once loading starts and
 * hidden in onDestroy.
 */
package com.nortavan.airforce.floorplan;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.nortavan.airforce.R;
import com.nortavan.pzImageDialogs.fullscreen.FullscreenController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class pzFullscreenMapImageActivity extends AppCompatActivity {

    private Object imageSource; //can be path or resource_id
    private FullscreenController fullscreenController;


    @BindView(R.id.map_zoom_view)
    PhotoView mZoomView;

    /**
     * Picasso's blocking get() must not run on the main thread, so decoding happens on a new
     * thread; any failure is only printed and the view stays empty.
     */
    private void loadImage(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Picasso picasso = Picasso.get();
                    RequestCreator creator = null;
                    // An Integer is loaded as a resource id and a String as a file path; null or
                    // any other type leaves creator null, and nothing is shown.
                    if(imageSource instanceof Integer)
                        creator = picasso.load((Integer) imageSource);
                    else if(imageSource instanceof String)
                        creator = picasso.load(new File((String)imageSource));

                    if(creator != null) {
                        final Bitmap bitmap = creator.get();
                        if (bitmap != null) {
                            // Views may only be changed on the UI thread, so the bitmap is handed
                            // back there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                                    mZoomView.setImageDrawable(d);
                                }
                            });
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_map);
        ButterKnife.bind(this);
        if(getIntent().getExtras() != null) {
            // A non-null image_path wins; otherwise getInt yields 0 when image_resource_id is also
            // absent.
            imageSource = getIntent().getExtras().get("image_path") != null ? getIntent().getExtras().get("image_path")
                    : getIntent().getExtras().getInt("image_resource_id");
        }

        loadImage();

        fullscreenController = FullscreenController.create(this, findViewById(android.R.id.content), 6);
        fullscreenController.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fullscreenController.hide();
    }
}
