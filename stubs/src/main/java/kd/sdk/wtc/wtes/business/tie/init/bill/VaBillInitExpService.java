/* Stand-in for the platform SDK's leave-bill init plug-in interface (can't be had): may add filters to the leave-bill query. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface VaBillInitExpService {

    void onAddFilters(List<QFilter> filters);
}
