/*
 * Shows one project folder's images by hosting BlobPhotoFragment, which gets the intent's bundle
 * as its arguments, and reports listing errors in a snackbar.
 */
package com.zenderix.projectpix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.fragment.BlobPhotoFragment;

/**
 * The images of one project folder; the intent's "bundle" holds its "path".
 */
public class BlobProjectImagesActivity extends AppCompatActivity implements BlobPhotoFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        // The extra has to be present, because the path is read from it just below.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(bundle.getString("path"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            BlobPhotoFragment fragment = new BlobPhotoFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onOnlinePhotoListingError(int type) {
        Snackbar.make(findViewById(R.id.fragment_container), R.string.listing_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this activity and returns to whatever screen started it.
        finish();
        return true;
    }
}
