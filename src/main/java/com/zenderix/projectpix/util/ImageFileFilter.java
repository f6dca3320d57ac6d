/*
 * Accepts files by name: the lowercased name must end in jpg, png or gif.
 */
package com.zenderix.projectpix.util;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {
  public final static String[] okFileExtensions =
      new String[] {"jpg", "png", "gif"};

  @Override
  public boolean accept(File file) {
    for (String extension : okFileExtensions) {
      // Lowercasing makes "IMG.JPG" match. No dot is required, so "ajpg" also matches, while
      // "a.jpeg" does not.
      if (file.getName().toLowerCase().endsWith(extension)) {
        return true;
      }
    }
    return false;
  }
}
