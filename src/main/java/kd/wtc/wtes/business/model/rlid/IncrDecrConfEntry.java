/*
 * Holds one condition of an increase/decrease configuration, set once through the constructor and
 * read through getters. It pairs a relation expression over limit numbers with the LimitEntry
 * items it names and the ResultEntry items it yields. The two nested types are Serializable like
 * the outer class, so a whole entry serializes together. All fields are final and lists are stored
 * by reference.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 增减计算的一个条件: 由限制编号组成的关联表达式, 各限制, 以及满足时的结果项目
 */
public class IncrDecrConfEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 关联表达式, 以限制编号引用各限制, 如 "L1 && L2" */
    private final String relateExpress;

    private final List<LimitEntry> limitEntry;

    private final List<ResultEntry> resultEntry;

    public IncrDecrConfEntry(String relateExpress, List<LimitEntry> limitEntry, List<ResultEntry> resultEntry) {
        this.relateExpress = relateExpress;
        this.limitEntry = limitEntry;
        this.resultEntry = resultEntry;
    }

    public String getRelateExpress() {
        return relateExpress;
    }

    public List<LimitEntry> getLimitEntry() {
        return limitEntry;
    }

    public List<ResultEntry> getResultEntry() {
        return resultEntry;
    }

    /**
     * 限制: 编号、取值的考勤项目(求和), 以及含 attValue 占位符的比较式, 如 "attValue>=7"
     */
    public static class LimitEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The identifier the relation expression uses for this limit, as with L1 in "L1 && L2".
         * Duplicate numbers are not rejected here.
         */
        private final String limitNo;
        /**
         * Ids of the attendance items whose values are summed into attValue. For example, items
         * holding 3 and 4 give attValue 7, which satisfies "attValue>=7".
         */
        private final List<Long> attItems;
        private final String parser;

        public LimitEntry(String limitNo, List<Long> attItems, String parser) {
            this.limitNo = limitNo;
            this.attItems = attItems;
            this.parser = parser;
        }

        public String getLimitNo() {
            return limitNo;
        }

        public List<Long> getAttItems() {
            return attItems;
        }

        public String getParser() {
            return parser;
        }
    }

    /**
     * 结果: 结果项目、增减关系("A" 增, "B" 减)和值
     */
    public static class ResultEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Long resultItemId;
        /**
         * The "A" or "B" code, kept as a plain String, so any other value passes through as
         * stored.
         */
        private final String resultRel;
        /**
         * BigDecimal keeps amounts such as 0.5 exact, where a double would not.
         */
        private final BigDecimal resultValue;

        public ResultEntry(Long resultItemId, String resultRel, BigDecimal resultValue) {
            this.resultItemId = resultItemId;
            this.resultRel = resultRel;
            this.resultValue = resultValue;
        }

        public Long getResultItemId() {
            return resultItemId;
        }

        public String getResultRel() {
            return resultRel;
        }

        public BigDecimal getResultValue() {
            return resultValue;
        }
    }
}
