/*
 * Runs the incremental calculation of one audited vacation application, books its quota use, and
 * records each attempt in a calculation log table. incrCalc takes a distributed lock per
 * attendance file. It rejects the bill when the lock times out, when the bill is not audited, or
 * when a log row for it is already in progress or done. Otherwise it writes an in-progress row,
 * calculates the bill, sends the result to the quota service as a USE request and marks the row
 * done or failed. The helpers share that table: the newest row per bill supplies the retry count,
 * and status A means in progress, B failed and C done.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.enums.BillIncrCalcResultEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillIncrCalcRes;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单据增量核算服务
 */
public class BillIncrCalcService {

    private static final Log LOG = LogFactory.getLog(BillIncrCalcService.class);

    /**
     * 单据增量核算处理日志
     */
    private final HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtte_billincrcalclog");
    /**
     * 休假申请单服务辅助类
     */
    private final HRBaseServiceHelper vaApplyBillHelper = new HRBaseServiceHelper("wtabm_vaapply");


    /**
     * 单据增量核算
     */
    public BillIncrCalcRes incrCalc(BillApply billApply) {

        // One start time serves every log row written in this call, so costtime covers the lock
        // wait as well as the calculation.
        LocalDateTime startTime = LocalDateTime.now();

        // 单据详情
        long billId = billApply.getId();
        String billNo = billApply.getBillNo();

        // The key is built from the attendance file id. Bills of the same file are therefore
        // calculated one at a time, while bills of different files do not block each other.
        String lockKey = "wtc/wtes/incr/" + billApply.getAttFileBoId();
        String lockDesc = String.format("incrCalc.lock.billNo=%s,billId=%s", billNo, billId);
        // try-with-resources releases the lock on every exit, including the early returns below.
        try (DLock lock = DLock.create(lockKey, lockDesc)) {
            // 默认尝试5分钟
            int timeout = WTCAppContextHelper.getSysParams().getIntValue(
                    "kd.wtc.wtes.bill.incrCalcTimeout", 1000 * 60 * 5);
            // On timeout an invalid row is added whose retrynum is one more than the newest row's.
            // For example, if the newest row has 9, the new row gets 10, retry is false and the
            // consumer acknowledges the message.
            if (!lock.tryLock(timeout)) {
                LOG.warn("incrCalc.billNo={},billId={},scene=tryLock.timeout,lockInfo={}",
                        billNo, billId, DLock.getLockInfo(lockKey));
                DynamicObject log = saveInvalidLog(billId, billNo, startTime,
                        BillIncrCalcResultEnum.TIMEOUT.CODE,
                        BillIncrCalcResultEnum.TIMEOUT.getDesc());
                // 重试次数小于10才会重试
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.TIMEOUT.CODE)
                        .setRetry(log.getInt("retrynum") < 10);
            }
            // 校验单据审核状态
            DynamicObject billDy = vaApplyBillHelper.loadSingle(billId);
            // Only status C passes. Any other status adds an invalid row and applies the same
            // retry rule as the timeout.
            if (!"C".equals(billDy.getString("billstatus"))) {
                LOG.warn("incrCalc.billNo={},billId={},scene=unaudited", billNo, billId);
                DynamicObject log = saveInvalidLog(billId, billNo, startTime,
                        BillIncrCalcResultEnum.UNAUDITED.CODE,
                        BillIncrCalcResultEnum.UNAUDITED.getDesc());
                // 重试次数小于10才会重试
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.UNAUDITED.CODE)
                        .setRetry(log.getInt("retrynum") < 10);
            }
            // 校验是否已经在核算
            QFilter[] filters = {
                    new QFilter("billid", "=", billId)
                            .and("calcstatus", "in", new String[] {"A", "C"})
            };
            // A row in status A or C means this bill is already being calculated or is done. Rows
            // from saveInvalidLog keep status B from createLog and never match. This failure
            // leaves retry unset.
            DynamicObject[] logs = logHelper.query(filters);
            if (ArrayUtils.isNotEmpty(logs)) {
                LOG.warn("incrCalc.billNo={},billId={},scene=inCalc", billNo, billId);
                saveInvalidLog(billId, billNo, startTime,
                        BillIncrCalcResultEnum.IN_CALC.CODE,
                        BillIncrCalcResultEnum.IN_CALC.getDesc());
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.IN_CALC.CODE);
            }
            // 保存处理日志
            saveValidLog(billId, billNo, startTime, null, null, "A");

            // 核算引擎
            LOG.debug("incrCalc.billNo={},billId={},scene=calc", billNo, billId);
            // The saveValidLog call just above adds a new row in status A, because the check above
            // leaves no A row to reuse. That row is loaded back and finished after the quota call.
            IBillCalService<BillApply> calcService = new VaBillCalService();

            // 核算结果
            List<BillApply> calcResult = calcService.calBillAugmentation(billApply);
            LOG.debug("incrCalc.billNo={},billId={},scene=calc}", billNo, billId);

            // When the engine returns nothing for this bill id, a copy carrying only the bill's
            // identity fields is sent instead. The quota request then still names the bill.
            if (CollectionUtils.isEmpty(calcResult)
                    || calcResult.stream().noneMatch(bill -> bill.getId() == billId)) {
                calcResult = createEmptyBillApply(billApply);
                LOG.debug("incrCalc.billNo={},billId={},scene=calc", billNo, billId);
            }
            // The request asks the quota service to use vacation quota for every bill in the
            // calculated list.
            QTApplyReq applyReq = new QTApplyReq();
            applyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
            applyReq.setOperateType("USE");
            applyReq.setBillApplyList(calcResult);
            LOG.debug("incrCalc.billNo={},billId={},scene=qt,applyReq={}", billNo, billId,
                    applyReq);
            // 调qt接口
            QTAtomApplyResponse applyRes = VAQuotaHelper.handleApplyReqAtom(applyReq);
            LOG.debug("incrCalc.billNo={},billId={},scene=qt,applyRes={}", billNo, billId,
                    applyRes);
            // Loads the in-progress row written before the calculation. A failed quota reply is
            // stored as status B with the service's code and message, yet the method still returns
            // success, so the message is acknowledged.
            DynamicObject log = logHelper.loadDynamicObject(new QFilter[] {
                    new QFilter("billid","=", billId).and(new QFilter("calcstatus", "=", "A"))
            });
            if (applyRes.isSuccess()) {
                log.set("calcstatus", "C");
            } else {
                // 失败
                log.set("errcode", applyRes.getErrCode());
                log.set("errdesc", applyRes.getErrMsg());
                log.set("calcstatus", "B");
            }
            this.setEndTime(log, startTime);
            logHelper.saveOne(log);
            return BillIncrCalcRes.success();
        } catch (Exception exception) {
            // 发生异常, 写日志
            LOG.warn("incrCalc.billNo={},billId={},scene=exception", billNo, billId, exception);
            // An exception from any step after the lock is taken goes here. saveValidLog turns an
            // existing in-progress row to B, or adds a new row, with the message cut to 2000
            // characters.
            saveValidLog(billId, billNo, startTime,
                    BillIncrCalcResultEnum.EXCEPTION.CODE,
                    BillIncrCalcResultEnum.EXCEPTION.getDesc() + exception.getMessage(), null);
        }
        return BillIncrCalcRes.failure(BillIncrCalcResultEnum.EXCEPTION.CODE);
    }

    /**
     * 保存有效日志
     *
     * @param billId 单据id
     * @param billNo 单据编号
     * @param startTime 开始时间
     * @param errCode 错误码
     * @param errDesc 错误描述
     * @param calcStatus 核算状态
     */
    private void saveValidLog(long billId, String billNo, LocalDateTime startTime,
        String errCode, String errDesc, String calcStatus) {
        // 重试次数
        int retry = 0;
        // Holds the row to finish in place. When it stays null, a new row is written instead.
        DynamicObject inCalcLog = null;
        // 查询上一条日志
        DynamicObject lastLog = this.queryLastLog(billId);
        if (lastLog != null) {
            // 上一条日志不是核算中时, 置为无效并累加重试次数
            if (!"A".equals(lastLog.getString("calcstatus"))) {
                lastLog.set("isvalid", "0");
                retry = lastLog.getInt("retrynum") + 1;
                logHelper.saveOne(lastLog);
                inCalcLog = logHelper.loadDynamicObject(new QFilter("billid","=", billId).
                        and(new QFilter("calcstatus", "=", "A")));
            } else {
                inCalcLog = lastLog;
            }
        }
        // Texts of 2000 characters or more keep only their first 2000. A null text stays null,
        // because StringUtils.length returns 0 for null.
        String errDescTrim = StringUtils.length(errDesc) >= 2000 ? errDesc.substring(0, 2000) : errDesc;
        if (inCalcLog == null) {
            DynamicObject log = this.createLog(billId, billNo, startTime);
            log.set("retrynum", retry);
            log.set("errcode", errCode);
            log.set("errdesc", errDescTrim);
            // With a blank status, the new row keeps the B set by createLog.
            if (StringUtils.isNotBlank(calcStatus)) {
                log.set("calcstatus", calcStatus);
            }
            logHelper.saveOne(log);
        } else {
            // 之前的核算状态为核算中时, 则需要改为错误
            inCalcLog.set("calcstatus", "B");
            inCalcLog.set("errcode", errCode);
            inCalcLog.set("errdesc", errDescTrim);
            setEndTime(inCalcLog, startTime);
            logHelper.saveOne(inCalcLog);
        }
    }

    /**
     * 保存非有效日志
     *
     * @param billId 单据id
     * @param billNo 单据编号
     * @param startTime 开始时间
     * @param errCode 错误码
     * @param errDesc 错误描述
     */
    private DynamicObject saveInvalidLog(long billId, String billNo, LocalDateTime startTime,
                                  String errCode, String errDesc) {
        // Each rejected attempt adds a row with isvalid 0 and status B, counting one more retry
        // than the newest row. The error text is stored untrimmed. The returned row lets incrCalc
        // read retrynum for its retry decision.
        int retry = 0;
        // 查询上一条日志
        DynamicObject lastLog = this.queryLastLog(billId);
        if (lastLog != null) {
            retry = lastLog.getInt("retrynum") + 1;
        }
        DynamicObject log = this.createLog(billId, billNo, startTime);
        log.set("retrynum", retry);
        log.set("errcode", errCode);
        log.set("errdesc", errDesc);
        log.set("isvalid", "0");
        logHelper.saveOne(log);
        return log;
    }

    /**
     * 查询上一条日志
     */
    private DynamicObject queryLastLog(long billId) {
        // 日志属性
        String properties = String.join(",",
                "billid",
                "billno",
                "calcstatus",
                "retrynum",
                "billtype",
                "starttime",
                "isvalid",
                "endtime",
                "costtime",
                "retrynum",
                "errcode",
                "errdesc"
        );
        // Picks the single newest row by createtime, whatever its status or validity. Returns null
        // when the bill has no log yet.
        QFilter[] filters = {
                new QFilter("billid", "=", billId)
        };
        DynamicObject[] lastLogs = logHelper.query(properties,
                filters,
                "createtime desc",
                1);
        return ArrayUtils.isNotEmpty(lastLogs) ? lastLogs[0] : null;
    }

    /**
     * 创建日志
     */
    private DynamicObject createLog(long billId, String billNo, LocalDateTime startTime) {
        // New rows default to status B, retry 0, bill type A and valid. Start and end times are
        // converted through the system default zone.
        DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType("wtte_billincrcalclog"));
        log.set("billid", billId);
        log.set("billno", billNo);
        log.set("calcstatus", "B");
        log.set("retrynum", 0);
        log.set("billtype", "A");
        log.set("starttime", Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()));
        log.set("isvalid", "1");
        setEndTime(log, startTime);
        return log;
    }

    /**
     * 设置结束时间
     */
    private void setEndTime(DynamicObject log, LocalDateTime startTime) {
        LocalDateTime endTime = LocalDateTime.now();
        log.set("endtime", Date.from(endTime.atZone(ZoneId.systemDefault()).toInstant()));
        // Stored in seconds with a millisecond fraction; for example, 1500 ms gives 1.5.
        log.set("costtime",
            ChronoUnit.MILLIS.between(startTime, endTime) / 1000.0);
    }


    /**
     * Copies only the identity, person, file, parent, type and logging fields, so every calculated
     * value stays at the BillApply default. The copy is wrapped in an immutable one-element list.
     */
    private List<BillApply> createEmptyBillApply(BillApply billApply) {
        BillApply emptyBill = new BillApply();
        emptyBill.setId(billApply.getId());
        emptyBill.setBillNo(billApply.getBillNo());
        emptyBill.setPersonId(billApply.getPersonId());
        emptyBill.setAttFileBoId(billApply.getAttFileBoId());
        emptyBill.setAttFileVId(billApply.getAttFileVId());
        emptyBill.setParentId(billApply.getParentId());
        emptyBill.setBillType(billApply.getBillType());
        emptyBill.setLoggingProcess(billApply.isLoggingProcess());
        return Collections.singletonList(emptyBill);
    }

}
