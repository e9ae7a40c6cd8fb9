/*
 * Serializable carrier of quota calculation parameters: algorithm version, shard index,
 * calculation date, operator id, attendance person and file ids, init params, quota type and
 * period number. It has only getters and setters with no checks, and each returns or stores the
 * reference it is given.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class QuotaDataPackageInfo implements Serializable {

    /**
     * Fixed, so serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = -7649340484799441435L;
    /**
     * 考勤算法版本
     */
    private String version;
    /**
     * 分片序号
     */
    private int shardingIndex;
    /**
     * 算定日期
     */
    private Date calculateDate;
    /**
     * 算定人员ID
     */
    private Long calculatorId;
    /**
     * 考勤人ID
     */
    private Long attPersonId;
    /**
     * 考勤人模型ID
     */
    private Long attFileId;

    private Long attFileVid;
    /**
     * 初始化参数
     */
    Map<String, Object> initParams;
    /**
     * 定额类型ID
     */
    private Long qtTypeId;
    /**
     * 期间号
     */
    private Integer periodNum;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Long getCalculatorId() {
        return calculatorId;
    }

    public void setCalculatorId(Long calculatorId) {
        this.calculatorId = calculatorId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    /**
     * Returns the stored map itself, so changes by the caller show here; when the object is
     * serialized, every value in this map must itself be serializable.
     */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    /**
     * Boxed, so it is null until set, unlike shardingIndex, which defaults to 0.
     */
    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }
}
