package com.zenderix.projectpix.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class Util {

    /**
     * The format of every timestamp the app reads, as the server sends it and StorageUtil writes it.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tells the media store that the file was added, changed or removed.
     */
    public static void mediaScannerScanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Timber.d(e);
        }
    }

    /**
     * Reads the timestamp as UTC; null when it cannot be read.
     */
    public static Date convertUTCDateToLocalDate(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(timestamp);
        } catch (ParseException e) {
            Timber.d(e);
            return null;
        }
    }

    /**
     * The day of the UTC timestamp in the phone's time zone, such as "17 December 2026"; empty when
     * it cannot be read.
     */
    public static String convertUTCDateToLocalDayMonth(String timestamp) {
        Date date = convertUTCDateToLocalDate(timestamp);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date);
    }
}
