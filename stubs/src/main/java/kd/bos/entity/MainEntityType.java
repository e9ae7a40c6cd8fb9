/* Stand-in for the platform's main entity metadata (can't be had): the row type of an entity number. */
package kd.bos.entity;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }
}
