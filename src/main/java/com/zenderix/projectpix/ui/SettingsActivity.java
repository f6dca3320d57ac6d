/*
 * Hosts a preference screen inflated from the preferences XML. While resumed, it listens to the
 * default shared preferences and rebuilds the Retrofit client on the ProjectPix instance as soon
 * as the internal-server key changes. Any other key only changes the stored value.
 */
package com.zenderix.projectpix.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import butterknife.ButterKnife;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;

/**
 * The switches PreferencesHelper reads; a change of server rebuilds the client at once.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the restored fragment is kept, and replace runs only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only between onResume and onPause. A change made while this screen is in the
        // background does not rebuild the client from here.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This string must match the switch's key in the preferences XML.
        if ("use_internal_server".equals(key)) {
            ProjectPix.getInstance().createRetrofitClient();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through so that a nested screen can be shown from the same XML.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
