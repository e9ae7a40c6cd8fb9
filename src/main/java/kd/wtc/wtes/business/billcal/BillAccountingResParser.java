/*
 * Declares one contract: parse bill accounting results for the given bill ids into the supplied
 * BillApply result map, and return a map.
 */
package kd.wtc.wtes.business.billcal;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.bill.BillAccountingDaily;

public interface BillAccountingResParser {

    //将计算结果储存在结果map中
    Map<Long, BillApply> parseResults(List<Long> billIds, BillAccountingDaily accountingDaily, String calType, Map<String, Object> calParams,Map<Long, BillApply> resultMap);

}
