/*
 * Shows a swipeable pager over the phone image list that ProjectPix holds, with Glide tied to this
 * activity, opening at the intent's position or at 0.
 */
package com.zenderix.projectpix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.adapter.LocalViewerPageAdapter;

/**
 * Pages through the phone images that ProjectPix holds to view, from the intent's "position".
 */
public class LocalViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        ViewPager2 pager = findViewById(R.id.pager);
        // The list is read from the application object, so the caller must fill it before starting
        // this activity.
        pager.setAdapter(new LocalViewerPageAdapter(Glide.with(this), ProjectPix.getInstance().getLocalImagesToViewList()));
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }
}
