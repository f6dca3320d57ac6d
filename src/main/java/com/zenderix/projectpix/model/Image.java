/*
 * Holds only the large and thumbnail type codes, matching the values in BlobImage.
 */
package com.zenderix.projectpix.model;

public class Image
{
    public static final int TYPE_LARGE = 1;
    public static final int TYPE_THUMB = 2;
}
