/* Stand-in for the sibling module's attendance file service (can't be had): turns an attendance file version row into its model. */
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;

public class WTCAttFileService {

    public static AttFile getAttFile(DynamicObject row) {
        return AttFile.of(row);
    }
}
