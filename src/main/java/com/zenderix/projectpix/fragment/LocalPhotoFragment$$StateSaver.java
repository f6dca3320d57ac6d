/*
 * Copies the fragment's `images` list into a Bundle as a serializable value under the key
 * "images", and reads it back with an unchecked cast to ArrayList. This lets the list survive a
 * save and restore of the fragment's state. Save and restore must use the same key string.
 */
package com.zenderix.projectpix.fragment;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalPhotoFragment$$StateSaver<T extends LocalPhotoFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER =
      new InjectionHelper("com.zenderix.projectpix.fragment.LocalPhotoFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    HELPER.putSerializable(state, "images", target.images);
  }

  @Override
  @android.annotation.SuppressLint("WrongConstant")
  public void restore(T target, Bundle state) {
    // The raw cast yields an ArrayList whatever element type was stored, so a mismatched entry
    // fails only later, when an element is read as a LocalImage.
    target.images = (ArrayList) HELPER.getSerializable(state, "images");
  }
}
