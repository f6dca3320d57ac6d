/*
 * Copies the fragment's images list into a Bundle as a Serializable under the key "images" and
 * reads it back into the same field. No custom Bundler is registered, so the map passed to the
 * helper stays empty.
 */
package com.zenderix.projectpix.fragment;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

public class BlobPhotoFragment$$StateSaver<T extends BlobPhotoFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
    private static final InjectionHelper HELPER = new InjectionHelper("com.zenderix.projectpix.fragment.BlobPhotoFragment$$StateSaver", BUNDLERS);

    public void save(T target, Bundle state) {
        HELPER.putSerializable(state, "images", target.images);
    }

    public void restore(T target, Bundle state) {
        // Reads the key that save writes and casts the result to a raw ArrayList before assigning
        // it.
        target.images = (ArrayList) HELPER.getSerializable(state, "images");
    }
}
