/*
 * Builds the ObjectBox store setup for this package. builder() encodes the schema into bytes
 * through getModel, then registers BlobDBImage_ so the store can open boxes for that entity. The
 * schema has one entity with seven properties, and their ids must match those in BlobDBImage_.
 */
package com.zenderix.projectpix.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BlobDBImage_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity id 1 is both the last one used and the only entity. The index and relation
        // counters stay at zero because none are declared.
        modelBuilder.lastEntityId(1, 2587480846579521109L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityBlobDBImage(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityBlobDBImage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BlobDBImage");
        // lastPropertyId is 7 because uri has the highest property id, even though uri is listed
        // third.
        entityBuilder.id(1, 2587480846579521109L).lastPropertyId(7, 2873653407478568481L);
        entityBuilder.flags(1);
        // Each property id here repeats the third Property argument in BlobDBImage_, so a change
        // in one place needs the same change in the other.
        entityBuilder.property("id", 6).id(1, 5120366313393155536L).flags(1);
        entityBuilder.property("filepath", 9).id(2, 5927904513467212215L);
        entityBuilder.property("uri", 9).id(7, 2873653407478568481L);
        entityBuilder.property("filename", 9).id(3, 4879886091709360267L);
        entityBuilder.property("state", 5).id(4, 2161237237622988826L).flags(4);
        entityBuilder.property("mediastoreid", 6).id(6, 3646216130447475387L).flags(4);
        entityBuilder.property("uploadpath", 9).id(5, 7090033835962871813L);
        entityBuilder.entityDone();
    }
}
