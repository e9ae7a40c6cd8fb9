/* Stand-in for the sibling module's marker of rule entities (can't be had): rules matched to data nodes are grouped by it. */
package kd.wtc.wtbs.business;

public interface IEntity {

    long getId();

    String getNumber();
}
