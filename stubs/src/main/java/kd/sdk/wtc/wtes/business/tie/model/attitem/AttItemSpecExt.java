/* Stand-in for the platform SDK's extension view AttItemSpecExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.util.List;

public interface AttItemSpecExt {

    Long getId();

    Long getBid();

    String getNumber();

    String dataType();

    String itemType();

    String unit();

    int dataAccuracy();

    String precisionTail();

    String getTransferType();

    long lastTermItemBid();

    long lastYearItemBid();

    boolean combo();

    List<Long> comboItemBids();

    boolean salaryItem();

    boolean originalItem();

    boolean persistence();

    Object getInstance();
}
