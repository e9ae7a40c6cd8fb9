/* Stand-in for the platform's metadata cache (can't be had): the row type of an entity number, from the in-memory store. */
package kd.bos.entity;

import kd.bos.servicehelper.DataStore;

public class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return DataStore.type(entityNumber);
    }
}
