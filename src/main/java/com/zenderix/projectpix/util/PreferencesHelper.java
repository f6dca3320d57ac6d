/*
 * A process-wide singleton over the default SharedPreferences and the app's Resources. It reads
 * and writes the launch flag, the device id, the invite code, the upload options, the server
 * choice and cached JSON strings. init(Context) must succeed once before getInstance() is called.
 * Boolean settings fall back to defaults from resources, and the server choice decides which base
 * URLs are returned.
 */
package com.zenderix.projectpix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.zenderix.projectpix.R;

import java.util.UUID;

public class PreferencesHelper {

    /**
     * Created by the first init call that has a non-null context. Later init calls return this
     * instance and ignore their context.
     */
    private static PreferencesHelper sInstance;
    private final SharedPreferences prefs;
    private final Resources res;

    private final String DEVICE_UID_PREF = "device_uid";

    private PreferencesHelper(Context context) {
        res = context.getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesHelper init(Context context) {
        if (sInstance == null && context != null) {
            // The application context is used, so the static instance never holds the activity or
            // service that called init.
            sInstance = new PreferencesHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    public static PreferencesHelper getInstance() {
        if (sInstance == null) {
            // Thrown until init has been called with a non-null context.
            throw new IllegalArgumentException("Should use init(Context) at least once before using this method.");
        }

        return sInstance;
    }

    public Boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been stored.
        return prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_launch", isFirstLaunch);
            // apply() writes asynchronously. Any exception is swallowed, so a failed edit leaves
            // the previous value in place.
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setInstalledVersion() {
        int version = 76;
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Stores a fixed number under installed_version, whatever build is actually running.
            editor.putInt("installed_version", version);
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setInviteCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("invite_code", code);
        editor.apply();
    }

    public boolean validInviteCode() {
        String savedCode = prefs.getString("invite_code", "");
        // The saved code is uppercased before comparison against a fixed code, so letter case in
        // the user's input does not matter.
        return savedCode.toUpperCase().equals("PROCO2004");
    }

    public String getDeviceUID() {
        // Returns the placeholder "undefined" until generateDeviceUID has run.
        return prefs.getString(DEVICE_UID_PREF, "undefined");
    }

    public void generateDeviceUID(){
        String savedUID = prefs.getString(DEVICE_UID_PREF, "undefined");
        // A new random id is created only while the placeholder is stored, so repeated calls keep
        // the first id.
        if (savedUID.equals("undefined")){
            UUID uuid = UUID.randomUUID();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_UID_PREF, uuid.toString());
            // commit() writes synchronously, so getDeviceUID sees the new id as soon as this
            // method returns.
            editor.commit();
        }
    }

    public Boolean uploadOverWiFiOnly() {
        // The user's stored choice wins. Otherwise the default comes from resources, and the same
        // pattern applies to the other upload options below.
        return prefs.getBoolean("upload_over_wifi_only",
                res.getBoolean(R.bool.pref_default_upload_over_wifi_only));
    }    //Preferences

    public Boolean deleteOnSuccessfulUpload() {
        return prefs.getBoolean("delete_on_upload",
                res.getBoolean(R.bool.pref_default_delete_on_upload));
    }

    public Boolean resizeCompressOnUpload() {
        return prefs.getBoolean("compress_on_upload",
                res.getBoolean(R.bool.pref_default_compress_on_upload));
    }

    public Boolean useInternalServer() {
        return prefs.getBoolean("use_internal_server",
                res.getBoolean(R.bool.pref_default_use_internal_server));
    }

    public void setUseInternalServer(Boolean internal) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_internal_server", internal);
        editor.apply();
    }

    public String getBaseUrl() {
        // useInternalServer() is read on every call, so a change made through setUseInternalServer
        // affects the next URL requested. getApiBaseUrl follows the same rule.
        if (useInternalServer()) {
            return res.getString(R.string.base_url_internal);
        }
        return res.getString(R.string.base_url);
    }

    public String getApiBaseUrl() {
        if (useInternalServer()) {
            return res.getString(R.string.api_base_url_internal);
        }
        return res.getString(R.string.api_base_url);
    }

    public void setOfflineProjects(String offlineProjectJSON) {
        SharedPreferences.Editor editor = prefs.edit();
        // The JSON is stored as given, with no parsing. The getter returns null until something
        // has been set, and the two image-list keys below behave the same way.
        editor.putString("offline_blob_projects", offlineProjectJSON);
        editor.apply();
    }

    public String getOfflineProjects() {
        return prefs.getString("offline_blob_projects", null);
    }

    public void setLocalImagesToView(String localImagesJSON) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("images_to_view", localImagesJSON);
        editor.apply();
    }

    public String getLocalImagesToView() {
        return prefs.getString("images_to_view", null);
    }

    public void setBlobImagesToView(String blobImagesJSON) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("blob_images_to_view", blobImagesJSON);
        editor.apply();
    }

    public String getBlobImagesToView() {
        return prefs.getString("blob_images_to_view", null);
    }
}
