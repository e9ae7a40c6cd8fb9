/* Stand-in for the platform's entry property (can't be had): names the row type of an entry. */
package kd.bos.entity.property;

import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;

public class EntryProp {
    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
