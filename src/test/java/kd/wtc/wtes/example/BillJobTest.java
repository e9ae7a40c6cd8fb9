/*
 * Tests BillJob, the consumer of leave-bill messages, on bill-leave.json. deliver takes a
 * BillApply built from a stored wtabm_vaapply bill, answers "ack" or "deny", and writes rows to
 * wtte_billincrcalclog, which logs reads back. The cases are a calculated bill that uses quota, an
 * unapproved bill, a bill whose run is already in progress, and a failing run that counts retries.
 * The last test calls VaBillCalService.buildTimebucketResult directly to check how one day's leave
 * record is shared between two bills. Each test starts from a cleared store.
 */
package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;

class BillJobTest {

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("wtes.data", Paths.get(getClass().getResource("/bill-leave.json").toURI()).toString());
        DataStore.clear();
    }

    private static BillApply message(long billId) {
        // Builds the message from the stored bill with toBillApply, so a test can change it before
        // delivery.
        return BillJob.toBillApply(new HRBaseServiceHelper("wtabm_vaapply").loadSingle(billId));
    }

    private static BigDecimal quotaUsed() {
        // Quota line detail 7101 is the one whose usedvalue the first test compares with the
        // computed leave hours.
        return new HRBaseServiceHelper("wtp_qtlinedetail").loadSingle(7101L).getBigDecimal("usedvalue");
    }

    /** An approved bill sent through the consumer: acknowledged, log row done, quota use = computed leave hours (2 whole days of the 8-hour shift) */
    @Test
    void approvedBillIsCalculatedAndItsLeaveUsesQuota() {
        assertEquals("ack", BillJob.deliver(message(3001L)));

        DynamicObject[] logs = BillJob.logs(3001L);
        assertEquals(1, logs.length);
        assertEquals("C", logs[0].getString("calcstatus"));
        // Sums VaTimeHour over every entry of the stored result: 2 whole days on the 8-hour shift
        // give 16.
        BigDecimal hours = QTDealRecordDBService.getBillApply(3001L).getEntryEntities().stream()
                .map(BillApplyEntry::getVaTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add);
        assertEquals(0, new BigDecimal("16").compareTo(hours));
        // compareTo is used because BigDecimal.equals also compares scale, so 16 and 16.00 would
        // differ.
        assertEquals(0, hours.compareTo(quotaUsed()));
    }

    /** A bill not in status C: denied for a retry, logged as an invalid row, no quota use */
    @Test
    void unapprovedBillIsNotCalculated() {
        // Bill 3002 is not in status C, so it is refused before any calculation and "deny" asks
        // for the message again.
        assertEquals("deny", BillJob.deliver(message(3002L)));

        DynamicObject[] logs = BillJob.logs(3002L);
        assertEquals(1, logs.length);
        assertEquals("B", logs[0].getString("calcstatus"));
        assertEquals("0", logs[0].getString("isvalid"));
        assertEquals("UNAUDITED", logs[0].getString("errcode"));
        // No calculation result is stored, and the quota's usedvalue stays zero.
        assertNull(QTDealRecordDBService.getBillApply(3002L));
        assertEquals(0, quotaUsed().signum());
    }

    /** A bill with a run in progress is not run twice: the delivery only adds an invalid IN_CALC row */
    @Test
    void billAlreadyCalculatingIsNotRunTwice() {
        // A valid log row in status A for bill 3001 stands for a run that is still going.
        DynamicObject running = new DynamicObject(DataStore.type("wtte_billincrcalclog"));
        running.set("billid", 3001L);
        running.set("calcstatus", "A");
        running.set("isvalid", "1");
        new HRBaseServiceHelper("wtte_billincrcalclog").saveOne(running);

        // The delivery is still acknowledged; the queries below show that it only added an invalid
        // IN_CALC row and no finished C row.
        assertEquals("ack", BillJob.deliver(message(3001L)));

        DynamicObject[] logs = new HRBaseServiceHelper("wtte_billincrcalclog").query("calcstatus,errcode,isvalid",
                new QFilter[] {new QFilter("billid", "=", 3001L).and("errcode", "=", "IN_CALC")});
        assertEquals(1, logs.length);
        assertEquals("0", logs[0].getString("isvalid"));
        assertEquals(0, new HRBaseServiceHelper("wtte_billincrcalclog").query("id",
                new QFilter[] {new QFilter("billid", "=", 3001L).and("calcstatus", "=", "C")}).length);
    }

    /** A run that fails is logged as failed; the next delivery of the bill counts one retry */
    @Test
    void failedRunCountsARetry() {
        BillApply broken = message(3001L);
        // A null start date on the first entry makes the run fail; the same broken message is then
        // delivered twice.
        broken.getEntryEntities().get(0).setStartDate(null);

        assertEquals("ack", BillJob.deliver(broken));
        assertEquals("ack", BillJob.deliver(broken));

        DynamicObject[] logs = BillJob.logs(3001L);
        assertEquals(2, logs.length);
        // These assertions expect logs to return the first delivery's row first: that row has
        // retrynum 0 and is marked invalid, and the second row has retrynum 1.
        assertEquals("B", logs[0].getString("calcstatus"));
        assertEquals("EXCEPTION", logs[0].getString("errcode"));
        assertEquals(0, logs[0].getInt("retrynum"));
        assertEquals("0", logs[0].getString("isvalid"));
        assertEquals("B", logs[1].getString("calcstatus"));
        assertEquals(1, logs[1].getInt("retrynum"));
    }

    /**
     * A day's leave record (8 hours) is shared among the buckets of bills 3001 and 3002 by their leave item alone
     * (3 and 5 hours), whatever other items the buckets carry
     */
    @Test
    void leaveOfADayIsSharedByTheLeaveItemOfEachBucket() {
        // VA_HOUR's second number, 6510, matches the rule's origin id below; PAID_HOUR's 820
        // matches nothing in the rule.
        AttItemSpec vaHour = new AttItemSpec(new TimeSeqInfoImpl(6511L, 6510L, "VA_HOUR", null, null));
        AttItemSpec paidHour = new AttItemSpec(new TimeSeqInfoImpl(821L, 820L, "PAID_HOUR", null, null));
        List<TimeBucketStd> buckets = new ArrayList<>();
        Map<Long, DynamicObject> bills = new HashMap<>();
        // Each row holds a bill id, its entry id and the leave seconds: 10800 s = 3 h and 18000 s
        // = 5 h.
        long[][] billEntrySeconds = {{3001L, 3011L, 10800L}, {3002L, 3021L, 18000L}};
        for (long[] billEntry : billEntrySeconds) {
            TimeBucket bucket = new TimeBucket();
            // Ties the bucket to its bill entry and to leave type 6001, the key of the rules map.
            bucket.setAttendanceBillTag(new AttendanceBillTag().onVacation(billEntry[0], billEntry[1], 6001L));
            // Each bucket also carries PAID_HOUR for a full 28800 s; the expected 3 and 5 show
            // that this item takes no part in the share.
            bucket.setAttItemInstances(Arrays.asList(new AttItemInstance(paidHour, BigDecimal.ONE, BigDecimal.valueOf(28800)),
                    new AttItemInstance(vaHour, BigDecimal.valueOf(billEntry[2]).divide(BigDecimal.valueOf(28800)),
                            BigDecimal.valueOf(billEntry[2]))));
            buckets.add((TimeBucketStd) TieDataNodeStd.of(new TieDataNodeCore<>(bucket, "1030", "LE_1010_S")));
            bills.put(billEntry[0], new HRBaseServiceHelper("wtabm_vaapply").loadSingle(billEntry[0]));
        }
        // The rule for leave type 6001 has origin item 6510 (VA_HOUR's) and result item 6550, the
        // item of the day record and the key of the map entry passed in.
        Map<Long, VaCalculateRule> rules = Collections.singletonMap(6001L,
                new VaCalculateRule().setVaTypeId(6001L).setOriginId(6510L).setResultId(6550L));
        Map<Long, BillApply> results = new HashMap<>();
        // buildTimebucketResult is called from the initializer block of an anonymous subclass, and
        // it fills results keyed by bill id.
        new VaBillCalService() {
            {
                // The 2026-12-02 record for item 6550 holds 1 day = 28800 s = 8 h. The buckets'
                // VA_HOUR seconds, 10800 + 18000, add up to the same 28800, so the record splits
                // into 3 h for 3001 and 5 h for 3002.
                buildTimebucketResult(Arrays.asList(3001L, 3002L), LocalDate.of(2026, 12, 2),
                        new AttRecordModel(6550L, 6551L, BigDecimal.ONE, BigDecimal.valueOf(28800)),
                        new AbstractMap.SimpleEntry<>(6550L, buckets), rules, results, bills);
            }
        };

        assertEquals(0, new BigDecimal("3").compareTo(results.get(3001L).getEntryEntities().get(0).getVaTimeHour()));
        assertEquals(0, new BigDecimal("5").compareTo(results.get(3002L).getEntryEntities().get(0).getVaTimeHour()));
    }
}
