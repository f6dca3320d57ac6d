package com.zenderix.projectpix.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR CLASS FOR BlobDBImage:
 * Thread-local, reusable object for reading and writing entities in the database. This is a
 * more efficient way to access data than by using {@link io.objectbox.Box}, but these objects may only be
 * accessed from a single thread at a time.
 */
public final class BlobDBImageCursor extends Cursor<BlobDBImage> {
    /**
     * A cursor belongs to one transaction and must not be shared across threads.
     */
    private static final BlobDBImage_.BlobDBImageIdGetter ID_GETTER =
            BlobDBImage_.__ID_GETTER;

    private final static int __ID_filepath = BlobDBImage_.filepath.id;
    private final static int __ID_uri = BlobDBImage_.uri.id;
    private final static int __ID_filename = BlobDBImage_.filename.id;
    private final static int __ID_state = BlobDBImage_.state.id;
    private final static int __ID_mediastoreid = BlobDBImage_.mediastoreid.id;
    private final static int __ID_uploadpath = BlobDBImage_.uploadpath.id;

    public BlobDBImageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BlobDBImage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BlobDBImage entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(BlobDBImage entity) {
        String filepath = entity.filepath;
        // A null string is passed with property id 0, which skips that property, so a null is not
        // written as a value.
        int __id1 = filepath != null ? __ID_filepath : 0;
        String uri = entity.uri;
        int __id2 = uri != null ? __ID_uri : 0;
        String filename = entity.filename;
        int __id4 = filename != null ? __ID_filename : 0;
        String uploadpath = entity.uploadpath;
        int __id6 = uploadpath != null ? __ID_uploadpath : 0;

        // The strings go in a first call and the numbers in a second; only the call with
        // PUT_FLAG_COMPLETE finishes the put and returns the id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, filepath, __id2, uri, __id4, filename,
                __id6, uploadpath);

        // Unused slots are padded with 0 id and 0 value. An entity id of 0 asks ObjectBox for a
        // new id.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_mediastoreid,
                entity.mediastoreid, __ID_state, entity.state, 0, 0, 0, 0);
        // The id is written back into the entity so a later put updates the same record instead of
        // inserting again.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<BlobDBImage> {
        @Override
        public Cursor<BlobDBImage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BlobDBImageCursor(tx, cursor, boxStore);
        }
    }
}
