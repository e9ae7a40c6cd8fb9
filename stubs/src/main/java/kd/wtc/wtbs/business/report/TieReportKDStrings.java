/* Stand-in for the sibling module's calculation-report texts (can't be had): the span names of the engine's clean-up and after-run steps. */
package kd.wtc.wtbs.business.report;

import kd.bos.dataentity.resource.ResManager;

public enum TieReportKDStrings {

    ENGINE_BEFORE_RUN_DATE_CLEAN("Clean data before the run", "TieReportKDStrings_0"),
    ENGINE_DO_RUN_AFTER("After the run", "TieReportKDStrings_1");

    private final String text;
    private final String resourceId;

    TieReportKDStrings(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtbs-business");
    }
}
