/*
 * Field names the bill splitter reads per bill kind: leave bills (wtabm_vaapply) and trip bills
 * (wtam_busitripbill); entry fields are read on the bill's entryentity rows.
 */
package kd.wtc.wtes.business.service.impl;

public enum BillTimeBuckSplitEnum {
    VA_BILL_PRAM("personid.id", "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "owndate", "entryvacationtype.id"),
    TL_BILL_PRAM("personid.id", "startdate", "enddate", "startmethod", "endmethod", "owndate", "triptype.id");

    public final String personId;
    public final String startDate;
    public final String endDate;
    public final String startUnitType;
    public final String endUnitType;
    public final String ownDate;
    public final String billType;

    BillTimeBuckSplitEnum(String personId, String startDate, String endDate, String startUnitType,
            String endUnitType, String ownDate, String billType) {
        this.personId = personId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startUnitType = startUnitType;
        this.endUnitType = endUnitType;
        this.ownDate = ownDate;
        this.billType = billType;
    }
}
