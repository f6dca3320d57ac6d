/*
 * Holds distinct request codes, 700 to 703, so that activity results can be matched to the request
 * that started them.
 */
package com.zenderix.projectpix.util;

public class ActivityRequests {

  public static final int RC_VIEWER_REQUEST = 700;
  public static final int RC_VIEW_PROJECT_IMAGES_REQUEST = 701;
  public static final int RC_ACTION_STILL_IMAGE_CAMERA = 702;
  public static final int RC_ACTION_VIDEO_CAMERA = 703;

}
