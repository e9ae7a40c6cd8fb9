package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;

class BillJobTest {

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("wtes.data", Paths.get(getClass().getResource("/bill-leave.json").toURI()).toString());
        DataStore.clear();
    }

    private static BillApply message(long billId) {
        return BillJob.toBillApply(new HRBaseServiceHelper("wtabm_vaapply").loadSingle(billId));
    }

    private static BigDecimal quotaUsed() {
        return new HRBaseServiceHelper("wtp_qtlinedetail").loadSingle(7101L).getBigDecimal("usedvalue");
    }

    /** An approved bill sent through the consumer: acknowledged, log row done, quota use = computed leave hours (2 whole days of the 8-hour shift) */
    @Test
    void approvedBillIsCalculatedAndItsLeaveUsesQuota() {
        assertEquals("ack", BillJob.deliver(message(3001L)));

        DynamicObject[] logs = BillJob.logs(3001L);
        assertEquals(1, logs.length);
        assertEquals("C", logs[0].getString("calcstatus"));
        BigDecimal hours = QTDealRecordDBService.getBillApply(3001L).getEntryEntities().stream()
                .map(BillApplyEntry::getVaTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add);
        assertEquals(0, new BigDecimal("16").compareTo(hours));
        assertEquals(0, hours.compareTo(quotaUsed()));
    }

    /** A bill not in status C: denied for a retry, logged as an invalid row, no quota use */
    @Test
    void unapprovedBillIsNotCalculated() {
        assertEquals("deny", BillJob.deliver(message(3002L)));

        DynamicObject[] logs = BillJob.logs(3002L);
        assertEquals(1, logs.length);
        assertEquals("B", logs[0].getString("calcstatus"));
        assertEquals("0", logs[0].getString("isvalid"));
        assertEquals("UNAUDITED", logs[0].getString("errcode"));
        assertNull(QTDealRecordDBService.getBillApply(3002L));
        assertEquals(0, quotaUsed().signum());
    }

    /** A bill with a run in progress is not run twice: the delivery only adds an invalid IN_CALC row */
    @Test
    void billAlreadyCalculatingIsNotRunTwice() {
        DynamicObject running = new DynamicObject(DataStore.type("wtte_billincrcalclog"));
        running.set("billid", 3001L);
        running.set("calcstatus", "A");
        running.set("isvalid", "1");
        new HRBaseServiceHelper("wtte_billincrcalclog").saveOne(running);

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
        broken.getEntryEntities().get(0).setStartDate(null);

        assertEquals("ack", BillJob.deliver(broken));
        assertEquals("ack", BillJob.deliver(broken));

        DynamicObject[] logs = BillJob.logs(3001L);
        assertEquals(2, logs.length);
        assertEquals("B", logs[0].getString("calcstatus"));
        assertEquals("EXCEPTION", logs[0].getString("errcode"));
        assertEquals(0, logs[0].getInt("retrynum"));
        assertEquals("0", logs[0].getString("isvalid"));
        assertEquals("B", logs[1].getString("calcstatus"));
        assertEquals(1, logs[1].getInt("retrynum"));
    }
}
