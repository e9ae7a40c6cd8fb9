/*
 * Gives extension code a view of one attendance person's calculation context on one chain date,
 * backed by the shared initParams map. The constructor reads the roster table and the attendance
 * item spec data from that map under fixed keys and wraps each one once. Later lookups by date or
 * item bid go through those cached wrappers. Item specs, rosters and attendance files are returned
 * as Ext wrappers around internal model objects.
 */
package kd.wtc.wtes.business.ext.core.chain;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.Function;

import kd.sdk.wtc.wtbs.timeseq.TimeSeqBoExt;
import kd.sdk.wtc.wtbs.timeseq.TimeSeqVersionMapExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtMapImpl;
import kd.wtc.wtes.business.ext.timeseq.TimeSeqVersionMapExtImpl;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;

public class TieContextExtImpl implements TieContextExt {
    private LocalDate chainDate;
    private long attFileBoId;
    private long attPersonId;
    /**
     * Shared input data; each key read here has its value cast straight to the expected model
     * type.
     */
    private Map<String, Object> initParams;

    private RosterExtMap rosterExtMap;
    private TimeSeqVersionMapExt attItemTimeSeqMap;

    public TieContextExtImpl(LocalDate chainDate, long attFileBoId, long attPersonId, Map<String, Object> initParams) {
        this.chainDate = chainDate;
        this.attFileBoId = attFileBoId;
        this.attPersonId = attPersonId;
        this.initParams = initParams;
        // These calls must follow the assignments above, since both read initParams and the roster
        // map also needs attPersonId; their results serve getRosterExt and getAttItemSpecExt.
        this.rosterExtMap = getRosterExtMap();
        this.attItemTimeSeqMap = getTimeSeqVersionMap();
    }

    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate) {

        // Finds the item's time sequence by bid, then the version effective on the given date; the
        // cast relies on the supplier set up in getTimeSeqVersionMap, which wraps each AttItemSpec
        // in an AttItemSpecExtImpl.
        TimeSeqBoExt timeSeqBoExt = this.attItemTimeSeqMap.getTimSeqBoExt(bid);
        return (AttItemSpecExt) timeSeqBoExt.getVersionByDay(chainDate);
    }


    @Override
    public RosterExt getRosterExt(LocalDate chainDate) {
        return rosterExtMap.getByDate(chainDate);
    }

    @Override
    public Map<String, Object> getInitMap() {
        return initParams;
    }

    @Override
    public RosterExtMap getRosterSpecMap() {
        // Unlike getRosterExt, this rebuilds the wrapper from initParams on each call instead of
        // returning the cached rosterExtMap.
        return getRosterExtMap();
    }

    @Override
    public AttItemInstanceExt genAttItemInstanceExt(Long bid, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {

        // The spec version is picked by the context's own calculation date, not by a date given by
        // the caller.
        AttItemSpecExt attItemSpec = this.getAttItemSpecExt(bid, this.getCalculateDate());
        return new AttItemInstanceExt(attItemSpec, itemValue, day, secondDecimal);
    }



    public AttFileExt getByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        // Attendance files are not cached: each call reads the cabinet from initParams and wraps
        // the file found, and the attPersonId passed here may differ from the context's own
        // person.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        return new AttFileExtImpl(attFileCabinet.getByAttPersonIdAndDate(attPersonId, inDate));
    }

    @Override
    public Object getExtInItData() {
        return initParams.get("TIE_EXT_PARAM");
    }

    @Override
    public LocalDate getCalculateDate() {
        return this.chainDate;
    }

    @Override
    public long getAttPersonId() {
        return attPersonId;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }



    private TimeSeqVersionMapExt getTimeSeqVersionMap() {

        AttItemSpecData attItemSpecData = (AttItemSpecData) this.initParams.get("ATT_ITEM_SPEC");
        Function<TimeSeqVersion, Object> valueSupplier = att -> new AttItemSpecExtImpl((AttItemSpec)att);
        Map<Long, TimeSeqBo<AttItemSpec>> attItemSpecBo = attItemSpecData.getBid2SpecBo();
        return new TimeSeqVersionMapExtImpl(attItemSpecBo, valueSupplier);
    }

    private RosterExtMap getRosterExtMap() {
        ShiftTable shiftTable = (ShiftTable) this.initParams.get("ROSTER");
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        Map<LocalDate, Roster> rosterSpecMap = shiftTableSingle.getRosterSpecMap();
        return new RosterExtMapImpl(rosterSpecMap);
    }



}
