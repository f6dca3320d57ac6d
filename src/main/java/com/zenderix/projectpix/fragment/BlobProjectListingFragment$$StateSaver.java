/*
 * Saves and restores the fragment's projects list in a Bundle under the key "projects" as a
 * Serializable. It goes through one InjectionHelper, built once in the static block with an empty
 * bundler map. restore casts the stored value back to ArrayList<BlobProject>, so the saved list
 * must be that type.
 */
package com.zenderix.projectpix.fragment;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.zenderix.projectpix.model.BlobProject;

import java.util.ArrayList;
import java.util.HashMap;

public class BlobProjectListingFragment$$StateSaver<T extends BlobProjectListingFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS;
    private static final InjectionHelper HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new InjectionHelper("com.zenderix.projectpix.fragment.BlobProjectListingFragment$$StateSaver", BUNDLERS);
    }

    public BlobProjectListingFragment$$StateSaver() {
    }

    public void save(T target, Bundle state) {
        // The list is stored whole under one key, and restore reads that same key, so the key
        // names in both methods must stay identical.
        HELPER.putSerializable(state, "projects", target.projects);
    }

    public void restore(T target, Bundle state) {
        target.projects = (ArrayList<BlobProject>) HELPER.getSerializable(state, "projects");
    }
}
