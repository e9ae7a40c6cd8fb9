/* Stand-in for the sibling module's calculation-report node (can't be had): a named node the engine hands to its callbacks. */
package kd.wtc.wtbs.business.report.calreport;

public class ReportNode {

    private final String name;

    public ReportNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ReportNode{" + name + '}';
    }
}
