/*
 * Describes one generation row of a quota generation config: the value and coefficient, the
 * rounding rule and priority, the attendance items for input, result, cap, enjoyed and usable
 * amounts, a condition filter and an optional time-sequenced qualification. The condition filter
 * is kept both as JSON text and, once parsed, as a RuleConditionInfo. Parsing happens inside
 * setConditionFilter, so the parsed form exists only after that setter has run on non-empty text.
 * Most setters return this for chaining.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.common.lang.WtesException;

public class QTGenConfigEntry implements Serializable {

    private static final long serialVersionUID = -3546206226958819884L;

    private final static Log LOG = LogFactory.getLog(ExConfig.class);

    /**
     * 生成值
     */
    private BigDecimal value;
    /**
     * 单位四舍五入
     */
    private long roundRule;
    /**
     * 结果考勤项目
     */
    private long resultAttItem;
    /**
     * 生成有效条件
     */
    private String conditionFilter;
    /**
     * 规则条件信息
     */
    private RuleConditionInfo ruleConditionInfo;
    /**
     * 生成系数
     */
    private BigDecimal percent;
    /**
     * 取整优先级
     */
    private QTRoundPriorityEnum roundPriority;
    /**
     * 考勤项目
     */
    private long attItem;
    /**
     * 上限考勤项目
     */
    private long maxAttItem;
    /**
     * 享受考勤项目
     */
    private long enjoyAttItem;
    /**
     * 可用考勤项目
     */
    private long usableAttItem;
    /**
     * 生成专属资质
     */
    private TimeSeqAvailableBo<QTQualification> qtQualification;

    public BigDecimal getValue() {
        return value;
    }

    public QTGenConfigEntry setValue(BigDecimal value) {
        this.value = value;
        return this;
    }

    /**
     * Primitive long, like the attendance item ids below, so unset values read as 0.
     */
    public long getRoundRule() {
        return roundRule;
    }

    public QTGenConfigEntry setRoundRule(long roundRule) {
        this.roundRule = roundRule;
        return this;
    }

    public long getResultAttItem() {
        return resultAttItem;
    }

    public QTGenConfigEntry setResultAttItem(long resultAttItem) {
        this.resultAttItem = resultAttItem;
        return this;
    }

    /**
     * Never returns null: an unset filter comes back as an empty string, so callers can test for
     * emptiness without a null check.
     */
    public String getConditionFilter() {
        return conditionFilter == null?"":conditionFilter;
    }

    public QTGenConfigEntry setConditionFilter(String conditionFilter) {
        this.conditionFilter = conditionFilter;
        // Null or empty text skips parsing and leaves ruleConditionInfo at whatever value it
        // already had.
        if(HRStringUtils.isNotEmpty(conditionFilter)){
            try{
                this.ruleConditionInfo = SerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);
            }catch(Exception e){
                // Any parse failure is logged and rethrown as a WtesException with the
                // parameter-validation code. By then conditionFilter already holds the raw text.
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.PARAM_VALIDATE_ERR,"JsonProcessingException");
            }
        }
        return this;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public QTGenConfigEntry setPercent(BigDecimal percent) {
        this.percent = percent;
        return this;
    }

    public QTRoundPriorityEnum getRoundPriority() {
        return roundPriority;
    }

    public QTGenConfigEntry setRoundPriority(QTRoundPriorityEnum roundPriority) {
        this.roundPriority = roundPriority;
        return this;
    }

    public long getAttItem() {
        return attItem;
    }

    public QTGenConfigEntry setAttItem(long attItem) {
        this.attItem = attItem;
        return this;
    }

    public long getMaxAttItem() {
        return maxAttItem;
    }

    public QTGenConfigEntry setMaxAttItem(long maxAttItem) {
        this.maxAttItem = maxAttItem;
        return this;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }


    /**
     * Returns void, unlike most setters here, so it cannot sit in a setter chain; setUsableAttItem
     * is the same.
     */
    public void setEnjoyAttItem(long enjoyAttItem) {
        this.enjoyAttItem = enjoyAttItem;
    }


    public long getUsableAttItem() {
        return usableAttItem;
    }


    public void setUsableAttItem(long usableAttItem) {
        this.usableAttItem = usableAttItem;
    }

    /**
     * Null until setConditionFilter has parsed non-empty text.
     */
    public RuleConditionInfo getRuleConditionInfo() {
        return ruleConditionInfo;
    }

    public TimeSeqAvailableBo<QTQualification> getQtQualification() {
        return qtQualification;
    }

    public QTGenConfigEntry setQtQualification(TimeSeqAvailableBo<QTQualification> qtQualification) {
        this.qtQualification = qtQualification;
        return this;
    }
}
