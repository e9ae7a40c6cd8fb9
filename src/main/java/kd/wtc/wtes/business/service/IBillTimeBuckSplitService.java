/*
 * Splits bill records into attendance bill time buckets against a shift table, with the kind of
 * split chosen by a BillTimeBuckSplitEnum value.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;

public interface IBillTimeBuckSplitService {

    List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable, Iterable<DynamicObject> billSplitList, BillTimeBuckSplitEnum timeBuckSplitEnum);
}
