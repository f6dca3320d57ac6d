package com.zenderix.projectpix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUtilURI {

    /**
     * Copies the content behind the URI into the app's cache, under the content's display name (the
     * URI's last segment when the provider gives none), so it can be sent as a file.
     */
    public static File from(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (Source in = Okio.source(context.getContentResolver().openInputStream(uri));
             BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeAll(in);
        }
        return file;
    }
}
