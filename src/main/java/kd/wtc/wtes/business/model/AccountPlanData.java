/*
 * Holds all versions of an accounting scheme as a TimeSeqBo and answers which TieScheme applies on
 * a date. Instances come only from of(), since the constructor is private. The detail and total
 * lookups perform the same date lookup, so they return the same version for a given date.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.scheme.TieScheme;

/**
 * 核算方案的各个版本, 按日期取当日有效的方案
 */
public class AccountPlanData {
    private final TimeSeqBo<TieScheme> tieSchemes;

    private AccountPlanData(List<TieScheme> tieSchemes) {
        this.tieSchemes = TimeSeqBo.ofMultiTimeSeq(tieSchemes);
    }

    public static AccountPlanData of(List<TieScheme> tieSchemes) {
        return new AccountPlanData(tieSchemes);
    }

    /** 日明细计算使用的方案: 当日有效的方案版本 */
    public TieScheme getTieSchemeByDetailAndDate(LocalDate date) {
        return tieSchemes.getVersionByDate(date);
    }

    /** 期间汇总使用的方案: 当日有效的方案版本 */
    public TieScheme getTieSchemeByTotalAndDate(LocalDate date) {
        return tieSchemes.getVersionByDate(date);
    }
}
