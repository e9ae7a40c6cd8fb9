/* Stand-in for the platform's entry metadata (can't be had): the row type of an entry collection. */
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name);
    }
}
