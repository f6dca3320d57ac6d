/*
 * Describes the BlobDBImage entity to ObjectBox: its names, entity id, cursor factory, id getter
 * and property list. In each Property, the second number is its index in __ALL_PROPERTIES and the
 * third is its model id. BlobDBImageCursor writes fields by that id, and MyObjectBox declares the
 * same ids. For example, uri sits at index 2 but has id 7, and MyObjectBox also gives uri id 7.
 */
package com.zenderix.projectpix.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ENTITY CLASS FOR BlobDBImage
 */
public final class BlobDBImage_ implements EntityInfo<BlobDBImage> {

    public static final String __DB_NAME = "BlobDBImage";

    /**
     * Must equal the entity id that MyObjectBox gives BlobDBImage in its model.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "BlobDBImage";

    public static final Class<BlobDBImage> __ENTITY_CLASS = BlobDBImage.class;

    /**
     * ObjectBox calls this factory to get a BlobDBImageCursor, which does the actual field writes
     * on put.
     */
    public static final CursorFactory<BlobDBImage> __CURSOR_FACTORY = new BlobDBImageCursor.Factory();

    static final BlobDBImageIdGetter __ID_GETTER = new BlobDBImageIdGetter();

    /**
     * __INSTANCE must be created before the Property fields below. Static fields start in source
     * order, so moving it lower would hand each Property a null entity.
     */
    public final static BlobDBImage_ __INSTANCE = new BlobDBImage_();

    /**
     * The only property marked as the id, stored under the name "id".
     */
    public final static Property<BlobDBImage> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<BlobDBImage> filepath = new Property<>(__INSTANCE, 1, 2, String.class, "filepath");

    public final static Property<BlobDBImage> uri = new Property<>(__INSTANCE, 2, 7, String.class, "uri");

    public final static Property<BlobDBImage> filename = new Property<>(__INSTANCE, 3, 3, String.class, "filename");

    public final static Property<BlobDBImage> state = new Property<>(__INSTANCE, 4, 4, int.class, "state");

    public final static Property<BlobDBImage> mediastoreid = new Property<>(__INSTANCE, 5, 6, long.class, "mediastoreid");

    public final static Property<BlobDBImage> uploadpath = new Property<>(__INSTANCE, 6, 5, String.class, "uploadpath");

    /**
     * The array order must follow each property's index, 0 to 6.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BlobDBImage>[] __ALL_PROPERTIES = new Property[]{
            id,
            filepath,
            uri,
            filename,
            state,
            mediastoreid,
            uploadpath
    };

    public final static Property<BlobDBImage> __ID_PROPERTY = id;

    @Override
    public Class<BlobDBImage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public CursorFactory<BlobDBImage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<BlobDBImage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<BlobDBImage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BlobDBImage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }


    static final class BlobDBImageIdGetter implements IdGetter<BlobDBImage> {
        @Override
        public long getId(BlobDBImage object) {
            // Reads the field directly, which stays 0 until a put assigns an id.
            return object.id;
        }
    }
}
