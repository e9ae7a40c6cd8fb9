/*
 * Runs one leave bill through the bill incremental-calculation consumer the way a message queue
 * would deliver it, then reports what was stored. bill loads the bill row and toBillApply copies
 * its header and entries into the message body. deliver hands that body to a new consumer along
 * with an acker that records how the message was settled. logs and the two later queries then read
 * back the calculation logs, the computed leave durations and the quota lines of the bill's
 * attendance file.
 */
package kd.wtc.wtes.example;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtes.business.bill.BillIncrCalcConsumer;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;

/**
 * 作业 bill &lt;dataFile&gt; &lt;billId&gt;: 示例宿主充当消息队列, 把休假单按队列投递的样子交给单据增量核算消费者,
 * 然后打印核算日志、计算出的休假时长和定额使用.
 */
final class BillJob {

    private BillJob() {
    }

    static void bill(String[] args) {
        // The main entry point has already removed the data file argument, so args[0] is the bill
        // id; with no argument the job prints usage and stops.
        if (args.length < 1) {
            System.out.println("usage: bill <dataFile> <billId>");
            return;
        }
        // A non-numeric id makes parseLong throw NumberFormatException, which is not caught here.
        long billId = Long.parseLong(args[0]);
        DynamicObject billDy = new HRBaseServiceHelper("wtabm_vaapply").loadSingle(billId);
        if (billDy == null) {
            System.out.println("no leave bill " + billId);
            return;
        }
        System.out.println("bill " + billDy.getString("billno") + " (" + billId + "), status " + billDy.getString("billstatus"));
        // The status is printed before delivery, so the output shows the state the consumer
        // started from.
        String settled = deliver(toBillApply(billDy));
        System.out.println("message " + settled);
        for (DynamicObject log : logs(billId)) {
            System.out.println("log calcstatus " + log.getString("calcstatus") + "  isvalid " + log.getString("isvalid")
                    + "  retrynum " + log.getInt("retrynum") + "  errcode " + log.getString("errcode")
                    + "  errdesc " + log.getString("errdesc"));
        }
        // A null result means nothing was stored for the bill, while an empty entry list means a
        // result exists but no day produced leave.
        BillApply computed = QTDealRecordDBService.getBillApply(billId);
        if (computed == null) {
            System.out.println("nothing was calculated for bill " + billId);
        } else if (computed.getEntryEntities().isEmpty()) {
            System.out.println("no leave hours computed for bill " + billId + ": the run's days gave no leave results");
        } else {
            for (BillApplyEntry entry : computed.getEntryEntities()) {
                // stripTrailingZeros followed by toPlainString prints 8.000 as 8 and 7.50 as 7.5,
                // without switching to exponent notation.
                System.out.println("leave entry " + entry.getEntryId() + "  unit " + entry.getEntryUnit() + "  hours "
                        + entry.getVaTimeHour().stripTrailingZeros().toPlainString() + "  days "
                        + entry.getVaTimeDay().stripTrailingZeros().toPlainString());
            }
        }
        // Lines are selected by the bill's attendance file, so every quota line of that file is
        // listed, not only those the bill touched.
        for (DynamicObject quota : new HRBaseServiceHelper("wtp_qtlinedetail").loadDynamicObjectArray(
                new QFilter[] {new QFilter("attfile", "=", billDy.getLong("attfile.id"))})) {
            System.out.println("quota line " + quota.getLong("bid") + "  type " + quota.getLong("qttype") + "  used "
                    + quota.getBigDecimal("usedvalue").stripTrailingZeros().toPlainString() + "  usable "
                    + quota.getBigDecimal("usablevalue").stripTrailingZeros().toPlainString());
        }
    }

    /** 队列投递的消息体: 休假单的标识、人员、档案和分录 */
    static BillApply toBillApply(DynamicObject billDy) {
        // Only the header identifiers and each entry's id, unit, start and end dates are copied;
        // no other bill field goes into the message.
        BillApply billApply = new BillApply().setId(billDy.getLong("id")).setBillNo(billDy.getString("billno"))
                .setParentId(billDy.getLong("parentid")).setPersonId(billDy.getLong("personid.id"))
                .setAttFileBoId(billDy.getLong("attfile.id")).setAttFileVId(billDy.getLong("attfilebasef7.id"));
        for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
            billApply.getEntryEntities().add(new BillApplyEntry().setEntryId(entry.getLong("id"))
                    .setEntryUnit(entry.getString("entryunit")).setStartDate(entry.getDate("entrystartdate"))
                    .setEndDate(entry.getDate("entryenddate")));
        }
        return billApply;
    }

    /** 作为队列投递一次消息, 返回消费者如何确认: ack, deny 或 discard */
    static String deliver(BillApply billApply) {
        // A one-element array lets the anonymous acker write the outcome, since captured locals
        // must be effectively final. If the consumer never calls the acker the result stays
        // unsettled, and if it calls more than one method the last call wins.
        String[] settled = {"unsettled"};
        // The message id is bill- followed by the bill id, so bill 42 is delivered as bill-42.
        new BillIncrCalcConsumer().onMessage(billApply, "bill-" + billApply.getId(), false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                settled[0] = "ack";
            }

            @Override
            public void deny(String messageId) {
                settled[0] = "deny";
            }

            @Override
            public void discard(String messageId) {
                settled[0] = "discard";
            }
        });
        return settled[0];
    }

    /** 单据的核算日志, 按创建顺序 */
    static DynamicObject[] logs(long billId) {
        DynamicObject[] logs = new HRBaseServiceHelper("wtte_billincrcalclog")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("billid", "=", billId)});
        // Sorting by start time lists the logs oldest first, whatever order the query returned
        // them in.
        Arrays.sort(logs, Comparator.comparing(log -> log.getDate("starttime")));
        return logs;
    }
}
