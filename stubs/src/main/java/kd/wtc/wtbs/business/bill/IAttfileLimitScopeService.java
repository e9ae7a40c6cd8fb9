/* Stand-in for the sibling module's limit-scope matching contract (can't be had): whether an attendance file's scope meets a rule's limit condition (JSON). */
package kd.wtc.wtbs.business.bill;

import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public interface IAttfileLimitScopeService {

    boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitJson);

    boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitJson, LimitConditionExpBundle bundle);
}
