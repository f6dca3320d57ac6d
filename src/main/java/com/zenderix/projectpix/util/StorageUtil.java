/*
 * Collects the device's camera photos and videos from the Android MediaStore, and can also walk a
 * folder on disk, returning either File objects or LocalImage records. The Uri-based path queries
 * the image collection, then the video collection. It keeps only rows whose bucket name contains
 * DCIM or CAMERA, and fills each LocalImage with its MediaStore ID, date, UTC timestamp string,
 * name, content Uri and file path. The File-based path tests the uppercased file path instead, and
 * keeps a file only if it exists. No state is kept between calls, and each query opens and closes
 * its own cursor.
 */
package com.zenderix.projectpix.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenderix.projectpix.model.LocalImage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class StorageUtil {

    /**
     * The Context is read from the weak reference at call time and passed straight to the
     * File-based MediaStore query.
     */
    public static List<File> getLocalImages(WeakReference<Context> contextWkRef){

        return getImagesFromCameraBuckets(contextWkRef.get());
    }

    public static List<LocalImage> getLocalImagesUri(WeakReference<Context> contextWkRef){

        List<LocalImage> localImageList = getImagesFromCameraBucketsUri(contextWkRef.get());
        // Images come first in the result and videos are appended after them; the image method
        // builds an ArrayList, so addAll extends that same list.
        localImageList.addAll(getVideosFromCameraBucketsUri(contextWkRef.get()));
        return localImageList;
    }

    /**
     * Walks a directory depth-first. A child is descended into only when it is a directory, its
     * name does not start with a dot and skipSubDir is false. Every other child goes to the
     * extension test instead, including hidden directories and, when skipSubDir is true, all
     * subdirectories.
     */
    public static List<File> getFilesRecursively(File file, boolean skipSubDir) {
        List<File> fileList = new ArrayList<File>();
        File[] listFiles = file.listFiles();
        for (File child : listFiles){
            if(child.isDirectory() && !child.getName().startsWith(".") && !skipSubDir){
                fileList.addAll(getFilesRecursively(child, skipSubDir));
            }else{
                for (String ext : ImageFileFilter.okFileExtensions) {
                    // The name is lowercased before the suffix test, so "PHOTO.JPG" and
                    // "photo.jpg" are treated alike; a child that matches no entry is left out.
                    if (child.getName().toLowerCase().endsWith(ext)) {
                        fileList.add(child);
                    }
                }
            }
        }

        return fileList;
    }

    public static List<File> getImagesFromCameraBuckets(Context context) {
        List<File> fileList = new ArrayList<>();
        List<LocalImage> localImageList = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA
        };

        // With null selection and sort order the query returns every row of the external image
        // table, so all filtering happens row by row below; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(collection, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String lastModified = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                String filePath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Date date = new Date(Long.parseLong(lastModified));

                LocalImage localImage = new LocalImage();
                localImage.setMediaStoreID(id);
                localImage.setLastModified(date);
                // The timestamp is formatted in UTC with Locale.US, as Util reads it.
                localImage.setTimestamp(formatUTCTimestamp(date));
                localImage.setUri(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());

                File imgFile = new File(filePath);
                // The name is set only when a file exists at the DATA path.
                if(imgFile.exists()){
                    localImage.setName(imgFile.getName());
                }

                localImageList.add(localImage);
                // List.contains uses File.equals, which compares path names, so a path seen twice
                // is added once. A path under /storage/emulated/0/DCIM/Camera/ is kept, while one
                // under /storage/emulated/0/Download/ is dropped because neither word appears in
                // it.
                if(imgFile.exists() && !fileList.contains(imgFile)){

                    if(imgFile.getPath().toUpperCase().contains("DCIM") ||
                            imgFile.getPath().toUpperCase().contains("CAMERA")){
                        fileList.add(imgFile);
                        Timber.d(imgFile.getPath());
                    }
                }

            }
            cursor.close();
        }
        return fileList;
    }


    /**
     * Unlike the File-based method, this one filters on the MediaStore bucket name rather than on
     * the path, and it does not check that the file exists. Each kept row becomes a LocalImage
     * that carries its DATA path.
     */
    public static List<LocalImage> getImagesFromCameraBucketsUri(Context context) {
        List<LocalImage> localImageList = new ArrayList<>();

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
        };
        // A null cursor skips the loop and yields an empty list.
        Cursor cursor = context.getContentResolver().query(collection, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                long id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String lastModified = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                // DATE_ADDED is stored in seconds
                Date date = new Date(Long.parseLong(lastModified)*1000);

                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String bucketDisplayName = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // This is a case-insensitive substring test on the bucket name. "Camera", "DCIM"
                // and "MyCameraRoll" are all kept, and every other bucket is dropped, as is an image
                // in the storage root, which has no bucket name.
                if(bucketDisplayName != null && (bucketDisplayName.toUpperCase().contains("DCIM") || bucketDisplayName.toUpperCase().contains("CAMERA"))){
                    LocalImage localImage = new LocalImage();
                    localImage.setMediaStoreID(id);
                    localImage.setLastModified(date);
                    localImage.setTimestamp(formatUTCTimestamp(date));
                    localImage.setName(displayName);
                    localImage.setUri(ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
                    localImage.setPath(filePath);
                    localImageList.add(localImage);
                }
            }
            cursor.close();
        }
        return localImageList;
    }

    /**
     * Works the same way as the image method but against the video collection, with the same
     * bucket-name filter, seconds-to-milliseconds conversion and field mapping.
     */
    public static List<LocalImage> getVideosFromCameraBucketsUri(Context context) {
        List<LocalImage> localImageList = new ArrayList<>();

        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The column constants come from the image classes, but the query below runs on the video
        // collection, so every row read is a video row.
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
        };
        Cursor cursor = context.getContentResolver().query(collection, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                long id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String lastModified = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                Date date = new Date(Long.parseLong(lastModified)*1000);

                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String bucketDisplayName = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                if(bucketDisplayName != null && (bucketDisplayName.toUpperCase().contains("DCIM") || bucketDisplayName.toUpperCase().contains("CAMERA"))){
                    LocalImage localImage = new LocalImage();
                    localImage.setMediaStoreID(id);
                    localImage.setLastModified(date);
                    localImage.setTimestamp(formatUTCTimestamp(date));
                    localImage.setName(displayName);
                    // The Uri is built on the video collection, so the appended ID addresses the
                    // video row rather than an image with the same number.
                    localImage.setUri(ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString());
                    localImage.setPath(filePath);
                    localImageList.add(localImage);
                }
            }
            cursor.close();
        }
        return localImageList;
    }

    /**
     * Creating a fresh formatter on each call avoids sharing a SimpleDateFormat, which is not
     * thread-safe, between callers. The 24-hour pattern gives "13:05:09" for five past one in the
     * afternoon, UTC, whatever the device's own time zone.
     */
    private static String formatUTCTimestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
