/*
 * Holds one time-sequenced version of an increase/decrease rule: an ordered list of Tuple entries,
 * each wrapping a TimeSeqBo of IncrDecrConf. The chain runs IncrDecrPlan, IncrDecrRule, Tuple,
 * IncrDecrConf, then IncrDecrConfEntry. Every link is a final field set in a constructor, and
 * lists are kept by reference, not copied.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 增减计算规则的一个版本: 按顺序引用的限制条件配置
 */
public class IncrDecrRule extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private final List<Tuple> entities;

    public IncrDecrRule(TimeSeqInfo timeSeqInfo, List<Tuple> entities) {
        super(timeSeqInfo);
        this.entities = entities;
    }

    public List<Tuple> getEntities() {
        return entities;
    }

    /**
     * 规则分录: 引用的限制条件配置(各版本)
     */
    public static class Tuple implements Serializable {

        private static final long serialVersionUID = 1L;

        private final TimeSeqBo<IncrDecrConf> incrDecrConfBo;

        public Tuple(TimeSeqBo<IncrDecrConf> incrDecrConfBo) {
            this.incrDecrConfBo = incrDecrConfBo;
        }

        public TimeSeqBo<IncrDecrConf> getIncrDecrConfBo() {
            return incrDecrConfBo;
        }
    }
}
