/*
 * Declares only getters, so working out the split is left to an implementation and callers just
 * read the two lists and the message.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.List;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;

/**
 * 定额核算的人员区间校验结果: 可计算的人员区间、被排除的人员区间(各带原因)及全部排除时的提示
 */
public interface QuotaRangeChecker {

    String getExcludeMessage();

    List<AttPersonRange> getAttSubjects();

    List<AttPersonRange> getAttExcludeSubject();
}
