/*
 * Holds one time-sequenced version of an overtime rule with its list of overtime calculation
 * configs. Because the constructor is private, instances come only from getRule() and its Builder.
 * The builder passes the TimeSeqInfo to the inherited setter and replaces the config list. build()
 * returns the same object it has been filling, so later builder calls keep mutating it.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 加班规则(wtp_overworkrule)的一个版本: 各加班时长计算配置
 */
public class OtRulePackage extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so the getter and toString work when the builder never sets one. A
     * null passed to setOtRuleCalConfigList makes toString throw on size().
     */
    private List<OtRuleCalConfig> otRuleCalConfigList = new ArrayList<>();

    private OtRulePackage() {
    }

    public static Builder getRule() {
        return new Builder();
    }

    public List<OtRuleCalConfig> getOtRuleCalConfigList() {
        return otRuleCalConfigList;
    }

    @Override
    public String toString() {
        return "OtRulePackage{id=" + getId() + ", number=" + getNumber() + ", configs=" + otRuleCalConfigList.size() + '}';
    }

    public static class Builder {
        private final OtRulePackage rulePackage = new OtRulePackage();

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqInfo) {
            rulePackage.setTimeSeqInfo(timeSeqInfo);
            return this;
        }

        public Builder setOtRuleCalConfigList(List<OtRuleCalConfig> otRuleCalConfigList) {
            rulePackage.otRuleCalConfigList = otRuleCalConfigList;
            return this;
        }

        public OtRulePackage build() {
            return rulePackage;
        }
    }
}
