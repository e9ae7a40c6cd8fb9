/*
 * Presents an internal AttItemSpec through the SDK AttItemSpecExt interface by forwarding each
 * accessor to the wrapped spec. TieContextExtImpl creates these wrappers for the item versions it
 * looks up by bid and date.
 */
package kd.wtc.wtes.business.ext.model.attitem;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.wtc.wtes.business.model.AttItemSpec;

public class AttItemSpecExtImpl implements AttItemSpecExt {

    private AttItemSpec attItemSpec;

    public AttItemSpecExtImpl(AttItemSpec attItemSpec) {
        this.attItemSpec = attItemSpec;
    }


    @Override
    public Long getId() {
        return attItemSpec.getId();
    }

    @Override
    public Long getBid() {
        return attItemSpec.getBid();
    }

    @Override
    public String getNumber() {
        return attItemSpec.getNumber();
    }

    @Override
    public String dataType() {
        // Gives out the data type as its enum code string, so SDK callers deal in plain strings
        // rather than the internal enum.
        return attItemSpec.getDataType().code;
    }

    @Override
    public String itemType() {
        return attItemSpec.getItemType();
    }

    @Override
    public String unit() {
        return attItemSpec.getUnit();
    }

    @Override
    public int dataAccuracy() {
        return attItemSpec.getDataAccuracy();
    }

    @Override
    public String precisionTail() {
        return attItemSpec.getPrecisionTail();
    }

    @Override
    public String getTransferType() {
        return attItemSpec.getTransferType();
    }

    @Override
    public long lastTermItemBid() {
        return attItemSpec.getLastTermItemBid();
    }

    @Override
    public long lastYearItemBid() {
        return attItemSpec.getLastYearItemBid();
    }

    @Override
    public boolean combo() {
        return attItemSpec.isCombo();
    }

    @Override
    public List<Long> comboItemBids() {
        return attItemSpec.getComboItemBids();
    }

    @Override
    public boolean salaryItem() {
        return attItemSpec.isSalaryItem();
    }

    @Override
    public boolean originalItem() {
        return attItemSpec.isOriginalItem();
    }

    @Override
    public boolean persistence() {
        return attItemSpec.isPersistence();
    }

    @Override
    public Object getInstance() {
        // Hands out the wrapped internal spec itself, for code that needs more of the model than
        // this interface exposes.
        return attItemSpec;
    }
}
