/*
 * Sets up process-wide services when the application starts: saved-state handling, a security
 * provider update, the ObjectBox store, a Retrofit client whose requests carry the account's
 * client ID and secret as headers, and a cached list of blob projects. Other code reaches these
 * through getInstance() and the static pixClient and okHttpClient fields. Project and image lists
 * are stored as JSON strings through PreferencesHelper so they outlive the process. On any read or
 * write error the exception is only logged and the method carries on.
 */
package com.zenderix.projectpix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.evernote.android.state.StateSaver;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.zenderix.projectpix.db.MyObjectBox;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.retrofit.PixClient;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.PreferencesHelper;

import io.objectbox.BoxStore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ProjectPix extends Application {

    /**
     * Set in onCreate after the Bridge and provider setup; getInstance() returns null until that
     * line has run.
     */
    private static ProjectPix mInstance;
    private BoxStore boxStore;
    PreferencesHelper preferencesHelper;
    /**
     * Last known project list. It is loaded from the JSON cache at startup and replaced by
     * setProjectsList, and stays null if nothing could be parsed.
     */
    BlobProject[] projects;
    /**
     * Both are rebuilt on every createRetrofitClient call, so code that kept an earlier reference
     * keeps using the old client and its base URL.
     */
    public static PixClient pixClient;
    public static OkHttpClient okHttpClient;


    public void onCreate() {
        super.onCreate();



        // Must run first, because createRetrofitClient and the offline project cache both read
        // through preferencesHelper.
        preferencesHelper = PreferencesHelper.init(this);
        preferencesHelper.generateDeviceUID();

        // Routes Bridge's save and restore calls to StateSaver, so StateSaver-managed state is
        // written to and read from the Bundle that Bridge supplies.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle state) {
                StateSaver.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                StateSaver.restoreInstanceState(target, state);
            }
        });


        // Catch any Exceptions encountered when updating the Security provider.
        try {
            // The update runs asynchronously and both callbacks only log, so startup continues
            // whether the update succeeds or fails. The surrounding try only catches errors thrown
            // while starting the request.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {

                    Timber.d("New security provider installed.");

                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {

                    Timber.d("New security provider install failed.");

                }
            });


        } catch (Exception e) {
            Timber.d(e);
        }


        mInstance = this;
        // Opened once per process here; getBoxStore() returns null for any caller that runs before
        // this line.
        boxStore = MyObjectBox.builder().androidContext(this).build();
        createRetrofitClient();

        // try to fetch blob projects saved in SharedPrefs
        try {
            Gson gson = new Gson();
            String list = preferencesHelper.getOfflineProjects();
            // If the stored string cannot be parsed, the exception is logged and projects keeps
            // its previous value, which is null on a fresh start.
            projects = gson.fromJson(list, BlobProject[].class);
        } catch (Exception e) {
            Timber.d(e);
        }

        // download the list of blob projects
        ProjectHelper projectHelper = new ProjectHelper(this);
        projectHelper.downloadBlobProjectsList(null, false, false);

    }


    /**
     * The base URL is read once, when the builder is made, so a changed base URL takes effect only
     * after this method runs again.
     */
    public void createRetrofitClient() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(preferencesHelper.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // The account is looked up on every request, so a change of credentials applies to
                // the next call without rebuilding the client.
                CameraDeviceAccount account = AccountManager.getAccount(ProjectPix.this);
                // header() replaces any existing header of the same name rather than adding a
                // second one.
                Request.Builder requestBuilder = original.newBuilder()
                        .header(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID());

                requestBuilder.header(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret());

                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });

        okHttpClient = httpClient.build();

        Retrofit retrofit = builder
                .client(okHttpClient)
                .build();

        pixClient = retrofit.create(PixClient.class);
    }

    // Callback interface for token refresh
    public interface RefreshTokenCallback {
        public void onTokenRefreshed();

        public void onTokenRefreshError(Exception e);
    }

    /**
     * Runs before onCreate. Installing MultiDex here lets classes in secondary dex files load
     * before any startup code needs them.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static synchronized ProjectPix getInstance() {
        return mInstance;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }

    public BlobProject[] getProjectsList() {
        return projects;
    }

    /**
     * Copies the elements into a new array, so the stored array is separate from the caller's. A
     * null argument throws NullPointerException in the loop before preferences are touched.
     */
    public void setProjectsList(BlobProject[] projectlist) {

        List<BlobProject> list = new ArrayList<>();

        for (BlobProject project : projectlist) {
            list.add(project);

        }
        projects = new BlobProject[list.size()];
        list.toArray(projects);


        // update shared preferences
        try {
            Gson gson = new Gson();
            // The JSON is built from the caller's array, which holds the same elements as the
            // stored copy.
            String projectsJson = gson.toJson(projectlist);
            preferencesHelper.setOfflineProjects(projectsJson);

        } catch (Exception e) {
            Timber.d(e);
        }


    }

    public void setLocalImagesToViewList(ArrayList<LocalImage> list) {
        // create json string from list for saving to shared prefs
        try {
            Gson gson = new Gson();
            String imageList = gson.toJson(list);
            preferencesHelper.setLocalImagesToView(imageList);

        } catch (Exception e) {
            Timber.d(e);
        }

    }

    /**
     * Returns null when parsing fails. The TypeToken keeps the element type that erasure would
     * otherwise lose, and Gson builds an ArrayList for a List target.
     */
    public ArrayList<LocalImage> getLocalImagesToViewList() {
        ArrayList<LocalImage> imageList = null;
        try {
            Gson gson = new Gson();
            String list = preferencesHelper.getLocalImagesToView();
            //Convert json string to ArrayList
            Type type = new TypeToken<List<LocalImage>>() {
            }.getType();
            imageList = gson.fromJson(list, type);


        } catch (Exception e) {
            Timber.d(e);
        }
        return imageList;
    }

    public void setBlobImagesToViewList(ArrayList<BlobImage> list) {
        // create json string from list for saving to shared prefs
        try {
            Gson gson = new Gson();
            String imageList = gson.toJson(list);
            preferencesHelper.setBlobImagesToView(imageList);

        } catch (Exception e) {
            Timber.d(e);
        }

    }

    /**
     * Follows the same rules as getLocalImagesToViewList, using the blob-image entry in
     * preferences.
     */
    public ArrayList<BlobImage> getBlobImagesToViewList() {
        ArrayList<BlobImage> imageList = null;
        try {
            Gson gson = new Gson();
            String list = preferencesHelper.getBlobImagesToView();
            //Convert json string to ArrayList
            Type type = new TypeToken<List<BlobImage>>() {
            }.getType();
            imageList = gson.fromJson(list, type);


        } catch (Exception e) {
            Timber.d(e);
        }
        return imageList;
    }

}
