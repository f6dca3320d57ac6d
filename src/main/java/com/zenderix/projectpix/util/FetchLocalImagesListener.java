/*
 * Callback through which FetchLocalImages hands back its finished list of local images.
 */
package com.zenderix.projectpix.util;

import com.zenderix.projectpix.model.LocalImage;

import java.util.List;

public interface FetchLocalImagesListener {
  public void onFetchComplete(List<LocalImage> result);
}
