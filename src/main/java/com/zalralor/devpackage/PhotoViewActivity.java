/*
 * Full-screen photo viewer fed only by its launching intent: the title extra fills the caption and
 * Glide loads the thumbnail URL into the image view.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.app_1984.R;
import com.zalralor.helpers.Utils;

/**
 * Shows the image of the "thumbnail" extra, full screen, under its "title".
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        ((TextView) findViewById(R.id.photo_title)).setText(getIntent().getStringExtra("title"));
        // Glide loads off the main thread and shows the app placeholder until the image arrives.
        Glide.with(this).load(getIntent().getStringExtra("thumbnail"))
                .placeholder(Utils.getPlaceholderId())
                .into((ImageView) findViewById(R.id.photo));
    }
}
