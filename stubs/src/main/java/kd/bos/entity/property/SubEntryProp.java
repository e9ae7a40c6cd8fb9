/* Stand-in for the platform's sub-entry property (can't be had): names the row type of a sub-entry. */
package kd.bos.entity.property;

import kd.bos.entity.SubEntryType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(SubEntryType itemType) {
        super(itemType);
    }
}
