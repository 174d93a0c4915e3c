/*
 * Shows one image full screen from the path in the "bitmap" extra and closes on tap. Every way of
 * leaving the screen goes through finishWithResult: a tap, or the activity pausing, stopping or
 * being destroyed. So the caller always gets RESULT_OK with flag 1, and the screen closes as soon
 * as it leaves the foreground.
 */
package com.jalverix.guishui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalverix.guishui.R;
import com.jalverix.guishui.view.PinchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlphActivity extends Activity {
    private PinchImageView imageView;
    private String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_imageview);
        imageView = findViewById(R.id.iv);

        imagePath = getIntent().getStringExtra("bitmap");
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // A missing extra, or a path of five characters or fewer, counts as no image and shows the
        // default head drawable; a six-character path goes to ImageLoader.
        if (imagePath != null && imagePath.length() > 5) {
            ImageLoader.getInstance().displayImage(imagePath, imageView);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.default_head));
        }
    }

    public void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("flag",1);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onPause(){
        finishWithResult();
        super.onPause();
    }

    @Override
    protected void onStop() {
        finishWithResult();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        finishWithResult();
        super.onDestroy();
    }
}
