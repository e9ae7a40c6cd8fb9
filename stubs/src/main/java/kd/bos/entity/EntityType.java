/* Stand-in for the platform's entity metadata base (can't be had): a named row type whose properties map knows its entry properties. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;

public class EntityType {
    private final String name;
    private final Map<String, Object> properties = new HashMap<String, Object>() {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Object get(Object key) {
            // rows carry no schema: a property not seen in the data is taken as an entry of the next level
            return computeIfAbsent((String) key, EntityType.this::newEntryProp);
        }
    };

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /** The row type of the entry named name, registered on first use. */
    public EntityType entryType(String entryName) {
        return ((EntryProp) properties.get(entryName)).getItemType();
    }

    private Object newEntryProp(String entryName) {
        return this instanceof MainEntityType ? new EntryProp(new EntryType(entryName))
                : new SubEntryProp(new SubEntryType(entryName));
    }
}
