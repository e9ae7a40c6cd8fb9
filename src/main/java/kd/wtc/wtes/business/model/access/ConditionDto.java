/*
 * Plain serializable bean of four string fields, all null until their setters run; the parameter
 * type and comparison are kept as raw text, with no parsing or checks here.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;

/**
 * 一个条件: 参数(字段路径)、参数类型、比较符和比较值
 */
public class ConditionDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String param;
    private String paramType;
    private String compareType;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    /**
     * BizDataSource joins this value into its condition string, where a null value appears as
     * "null".
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
