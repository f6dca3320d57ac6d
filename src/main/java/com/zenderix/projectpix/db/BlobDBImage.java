/*
 * An ObjectBox record for one image upload: file path, URI, file name, MediaStore id, upload path
 * and upload state. State is meant to hold one of the four STATE constants.
 */
package com.zenderix.projectpix.db;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class BlobDBImage {
    public static int STATE_UPLOADED = 1;
    public static int STATE_UPLOADING = 2;
    public static int STATE_AWAITING_UPLOAD = 3;
    public static int STATE_ERROR = 4;
    @Id
    public long id;
    public String filepath;
    public String uri;
    public String filename;
    /**
     * A record made with the no-argument constructor starts at 0, which is none of the STATE
     * values.
     */
    public int state;
    public long mediastoreid;
    public String uploadpath;

    /**
     * ObjectBox needs this no-argument constructor to create instances when it reads records back.
     */
    public BlobDBImage() {

    }

    /**
     * Leave id at 0 for a new entity so ObjectBox assigns one on put.
     */
    public BlobDBImage(String filepath, String uri, String filename, int state, long mediastoreid, String uploadpath) {
        this.filepath = filepath;
        this.uri = uri;
        this.filename = filename;
        this.state = state;
        this.mediastoreid = mediastoreid;
        this.uploadpath = uploadpath;
    }
}
