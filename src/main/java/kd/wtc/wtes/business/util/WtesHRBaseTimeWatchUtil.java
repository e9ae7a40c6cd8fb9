/*
 * Creates the data helper of an entity for a named use (the name tags the helper's log lines).
 */
package kd.wtc.wtes.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WtesHRBaseTimeWatchUtil {

    private static final Log LOGGER = LogFactory.getLog(WtesHRBaseTimeWatchUtil.class);

    private WtesHRBaseTimeWatchUtil() {
    }

    public static HRBaseServiceHelper create(String name, String entityNumber) {
        LOGGER.debug("WtesHRBaseTimeWatchUtil_create_{}_{}", name, entityNumber);
        return new HRBaseServiceHelper(entityNumber);
    }
}
