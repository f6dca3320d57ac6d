/*
 * Runs in the background to remove one copy of a duplicated image. It takes a CRC32 checksum of
 * the given file, then walks the public DCIM directory and deletes the first other file with the
 * same checksum. After the deletion it asks the media scanner to update that file's entry. When
 * the task finishes, it always broadcasts a local refresh intent, whether or not a file was
 * deleted.
 */
package com.zenderix.projectpix.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.CRC32;

import timber.log.Timber;

public class DeleteDuplicateImage extends AsyncTask {
    /**
     * A weak reference, so the pending task does not keep an activity alive. It is read again both
     * after the deletion and in onPostExecute.
     */
    private WeakReference<Context> contextRef;

    public DeleteDuplicateImage(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        FileInputStream fis;
        CRC32 crc;
        // The single argument must be the file path as a String. Any other type throws
        // ClassCastException, which the outer catch logs, and the task returns null.
        String existingFilePath = (String) args[0];
        try {
            File existingFile = new File(existingFilePath);
            // If the path does not exist, no scan happens and the task returns null.
            if (existingFile.exists()) {
                // find CRC32 of this file_name
                fis = new FileInputStream(existingFile);
                // The file is read in 64 KiB chunks, and each chunk is fed to the checksum. A 150
                // KiB file takes three reads: 64, 64 and 22 KiB.
                byte[] buf = new byte[64 * 1024];
                int len;
                crc = new CRC32();
                while ((len = fis.read(buf)) > 0) {
                    crc.update(buf, 0, len);
                }
                fis.close();
                // Checksums are compared as decimal strings. Two files count as duplicates when
                // their CRC32 values alone are equal.
                String originFileCRC = String.valueOf(crc.getValue());

                // delete the first other DCIM file with an equal CRC32
                for (File file : StorageUtil.getFilesRecursively(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), false)) {
                    try {
                        fis = new FileInputStream(file);
                        buf = new byte[64 * 1024];
                        crc = new CRC32();
                        while ((len = fis.read(buf)) > 0) {
                            crc.update(buf, 0, len);
                        }
                        fis.close();
                    } catch (IOException e) {
                        // A file that cannot be opened or read is passed over, and the scan goes on.
                        Timber.d(e);
                        continue;
                    }
                    String fileCRC = String.valueOf(crc.getValue());
                    if (originFileCRC.equals(fileCRC)) {
                        // The source file sits in DCIM too, so it produces its own checksum match.
                        // This path check keeps it from being deleted.
                        if (!file.getAbsolutePath().equals(existingFile.getAbsolutePath())) {
                            // The result of delete() is not checked, and the media scan runs
                            // either way.
                            file.delete();
                            Util.mediaScannerScanFile(file, contextRef.get());
                            // Returning here stops the scan, so at most one duplicate is removed
                            // per run.
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        }
        // A null result means nothing was deleted, either because no match was found or because an
        // exception was logged.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the UI thread after doInBackground. Because the result is never inspected,
        // the refresh broadcast goes out in every case.
        super.onPostExecute(result);
        // ask the stream fragment to refresh
        Intent deleteIntent = new Intent("REFRESH_STREAM_FRAGMENT");
        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(deleteIntent);
    }
}
