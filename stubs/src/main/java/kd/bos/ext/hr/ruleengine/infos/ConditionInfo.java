/* Stand-in for the platform's rule condition (can't be had): one "param operator value" condition, read from JSON. */
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {
    private String param;
    private String operators;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
