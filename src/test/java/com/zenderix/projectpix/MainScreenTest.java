/*
 * Checks the main screen's frame and the settings behind it. The screen has a titled toolbar, a
 * visible camera button and a drawer with three entries, and the bottom navigation swaps the
 * fragment shown. The settings switches write the flags PreferencesHelper reads, and the
 * internal-server switch moves the client between ports 8780 and 8781. The about dialog shows the
 * version, WebViewDialog loads the URL it is given, and the base URLs follow the internal-server
 * flag.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenderix.projectpix.dialog.WebViewDialog;
import com.zenderix.projectpix.fragment.BlobProjectListingFragment;
import com.zenderix.projectpix.fragment.LocalPhotoFragment;
import com.zenderix.projectpix.ui.MainActivity;
import com.zenderix.projectpix.ui.SettingsActivity;
import com.zenderix.projectpix.util.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void close() throws Exception {
        Stage.reset();
    }

    /**
     * Returns the single visible fragment in fragment_container, or null; it fails when two are
     * visible, so a tab switch must also hide or remove the old fragment.
     */
    private static Fragment shown(MainActivity activity) {
        // Idling first commits any pending fragment transactions from the last navigation change.
        Stage.idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_container && fragment.isVisible()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void mainScreenHasToolbarDrawerNavigationAndCamera() {
        MainActivity activity = Stage.startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("ProjectPix", toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.fab).isShown());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The button that opens the drawer is an ImageButton child of the toolbar with no id to
        // look up, so each ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the frames of the drawer's slide
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu drawerMenu = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(3, drawerMenu.size());
        assertEquals("Settings", drawerMenu.getItem(0).getTitle());
        assertEquals("About", drawerMenu.getItem(1).getTitle());
        assertEquals("Clear upload queue", drawerMenu.getItem(2).getTitle());

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertTrue(shown(activity) instanceof LocalPhotoFragment);
        // Switching to projects and back checks both directions of the swap, with exactly one
        // fragment visible each time.
        navigation.setSelectedItemId(R.id.navigation_projects);
        assertTrue(shown(activity) instanceof BlobProjectListingFragment);
        navigation.setSelectedItemId(R.id.navigation_device);
        assertTrue(shown(activity) instanceof LocalPhotoFragment);
    }

    @Test
    public void settingsSwitchesAreWhatPreferencesHelperReads() {
        MainActivity activity = Stage.startMain();
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The Settings entry starts SettingsActivity; it is then started by hand from that intent,
        // since Robolectric does not launch it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Stage.start(SettingsActivity.class, started);
        Stage.idle();
        assertEquals("Settings", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        PreferencesHelper preferences = PreferencesHelper.getInstance();

        // Each switch starts off, and one click turns on the matching PreferencesHelper flag, so
        // the preference keys and the helper read the same stored values.
        SwitchPreferenceCompat wifiOnly = screen.findPreference("upload_over_wifi_only");
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        assertTrue(preferences.uploadOverWiFiOnly());
        SwitchPreferenceCompat delete = screen.findPreference("delete_on_upload");
        assertFalse(delete.isChecked());
        delete.performClick();
        assertTrue(preferences.deleteOnSuccessfulUpload());
        SwitchPreferenceCompat compress = screen.findPreference("compress_on_upload");
        assertFalse(compress.isChecked());
        compress.performClick();
        assertTrue(preferences.resizeCompressOnUpload());

        SwitchPreferenceCompat internal = screen.findPreference("use_internal_server");
        assertFalse(internal.isChecked());
        // request() only builds the call without sending it, so the port shows where the client
        // points: 8780 with the switch off, 8781 on, and 8780 again once it is turned back off.
        assertEquals(8780, ProjectPix.pixClient.getBlobProjects().request().url().port());
        internal.performClick();
        assertTrue(preferences.useInternalServer());
        assertEquals(8781, ProjectPix.pixClient.getBlobProjects().request().url().port());
        internal.performClick();
        assertEquals(8780, ProjectPix.pixClient.getBlobProjects().request().url().port());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = Stage.startMain();
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().performIdentifierAction(R.id.action_about, 0);
        Stage.idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        // The message must show the version with its build number, and the literal "@VERSION" must
        // not remain in the text.
        assertTrue(message.getText().toString().contains("1.0.34 (build 76)"));
        assertFalse(message.getText().toString().contains("@VERSION"));
        assertTrue(Stage.text(about.getWindow().getDecorView(), "About") != null);
    }

    @Test
    public void webViewDialogLoadsItsUrl() {
        MainActivity activity = Stage.startMain();
        // The dialog is titled "Help", and its WebView must have loaded exactly the URL passed to
        // create.
        WebViewDialog.create("http://localhost:8780/help").show(activity.getSupportFragmentManager(), "web");
        Stage.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Help", dialog.getTitleView().getText().toString());
        WebView webView = dialog.getCustomView().findViewById(R.id.web_view);
        assertEquals("http://localhost:8780/help", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void baseUrlsFollowTheInternalServerSetting() {
        // With the flag off, both the site and API bases use port 8780; turning it on moves both
        // to 8781, changing only the port.
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        assertEquals("http://localhost:8780/", preferences.getBaseUrl());
        assertEquals("http://localhost:8780/", preferences.getApiBaseUrl());
        preferences.setUseInternalServer(true);
        assertEquals("http://localhost:8781/", preferences.getBaseUrl());
        assertEquals("http://localhost:8781/", preferences.getApiBaseUrl());
    }
}
