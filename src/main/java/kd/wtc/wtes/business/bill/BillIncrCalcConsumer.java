/*
 * Takes bill apply messages from a queue and runs the incremental calculation for each one through
 * a new BillIncrCalcService. The outcome decides how the message is settled. A payload that is not
 * a BillApply, or any exception, is discarded. A result flagged for retry is denied, and every
 * other result is acknowledged.
 */
package kd.wtc.wtes.business.bill;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.bill.BillIncrCalcRes;

/**
 * 单据增量核算消费者
 */
public class BillIncrCalcConsumer implements MessageConsumer {

    private static final Log LOG = LogFactory.getLog(BillIncrCalcConsumer.class);

    @Override
    public void onMessage(Object data, String messageId, boolean resend, MessageAcker acker) {
        // A payload of the wrong type is logged and discarded without reaching the service.
        if (!(data instanceof BillApply)) {
            LOG.warn("incrCalc.scene=onMessage.illegalArgument,data={},messageId={},resend={}",
                    data, messageId, resend);
            acker.discard(messageId);
            return;
        }
        BillApply billApply = (BillApply) data;
        // 考勤单据id
        long billId = billApply.getId();
        // 考勤单据号
        String billNo = billApply.getBillNo();
        LOG.debug("incrCalc.billNo={},billId={},scene=onMessage,messageId={},resend={}",
                billNo, billId, messageId, resend);
        try {
            BillIncrCalcService service = new BillIncrCalcService();
            // 核算
            BillIncrCalcRes result = service.incrCalc(billApply);
            // 根据结果, 决定如何确认消息
            if (result.isRetry()) {
                acker.deny(messageId);
            } else {
                acker.ack(messageId);
            }
        } catch (Exception exception) {
            LOG.warn("incrCalc.billNo={},billId={},scene=onMessage.exception,messageId={},resend={}",
                    billNo, billId, messageId, resend, exception);
            acker.discard(messageId);
        }
    }

}
