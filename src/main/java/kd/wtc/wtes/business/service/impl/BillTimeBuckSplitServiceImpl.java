/*
 * Splits leave (VA) and business trip (TL) application rows into attendance time buckets aligned
 * with one person's shift roster. splitTimeBucket4Bustrip walks every entry row of every bill, and
 * splitOneRow first calls doInit, which resets the per-row instance fields: the result list,
 * person, dates and personal roster. It then picks a path. Lactation leave and unit type "3" rows
 * use exact request times, while unit types "0", "1" and "2" are mapped per day to first-half,
 * second-half or whole-shift buckets. Leave buckets are cut at break sessions by splitWithOutRest,
 * trip buckets span the shift window in one piece, and unplanned rest days get a bucket marked
 * half or whole day. Because row state lives in fields, calls on one instance must not overlap.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.service.IBillTimeBuckSplitService;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description:
 * 请假、出差申请按排班拆分时间段
 */
public class BillTimeBuckSplitServiceImpl implements IBillTimeBuckSplitService {

    /**
     * Used only for debug output of the dates being split.
     */
    private static final Log LOGGER = LogFactory.getLog(BillTimeBuckSplitServiceImpl.class);

    /**
     *  单个申请拆分行记录
     */
    private List<AttBillTimeBucket> rowSplitResult;

    /**
     * 当前处理个人id
     */
    private long personId;

    /**
     * 当前处理申请归属日期
     */
    private LocalDate ascription;

    /**
     * 当前处理申请开始日期
     */
    private LocalDate startDate;

    /**
     * 当前处理申请结束日期
     */
    private LocalDate endDate;

    /**
     * 当前个人排班
     */
    private ShiftTableSingle shiftTableSingle;

    /**
     * Scratch builder, replaced through buildBaseInfo right before each day-based bucket is built;
     * its value is never carried from one bucket to the next.
     */
    private AttBillTimeBucket.Builder builder;

    /**
     * 将日期的秒设置为指定值
     * @param date  日期
     * @param sec  秒数
     * @return  设置后的日期
     */
    public static Date getDate(Date date, Integer sec) {
        // Uses the default time zone and a lenient Calendar, so a second value outside 0..59 rolls
        // into the minute, e.g. 75 on 10:20 gives 10:21:15; milliseconds are left as they were,
        // and a null sec throws NullPointerException on unboxing.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND,sec);
        return cal.getTime();
    }

    /**
     * 申请按排班拆分时间段
     *
     * @param shiftTable 排班信息
     * @param billSplitList 申请单
     * @param timeBuckSplitEnum 字段参数枚举
     * @return  AttBillTimeBucket
     */
    @Override
    public List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable, Iterable<DynamicObject> billSplitList, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Buckets are appended in bill order, then row order; a row without a roster adds nothing.
        List<AttBillTimeBucket> result = new ArrayList<>(16);

        for (DynamicObject dynamicObject : billSplitList) {
            // Each bill's rows come from the entryentity collection, and every row is split with
            // fresh row state.
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entryEntity) {
                // The returned list is the field that doInit replaces for each row, so adding it
                // here does not mix rows.
                List<AttBillTimeBucket> rowSplitResult = splitOneRow(shiftTable,dynamicObject, entryRow, timeBuckSplitEnum);
                result.addAll(rowSplitResult);
            }
        }
        return result;
    }

    // 申请拆分行记录
    private List<AttBillTimeBucket> splitOneRow(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Without a roster table there are no buckets, and doInit is not run for this row.
        if(Objects.isNull(shiftTable)){
            return Collections.emptyList();
        }

        // 初始化当前行的构造参数
        doInit(shiftTable, dynamic, entryRow, timeBuckSplitEnum);

        // A person with no roster, or no roster spec map, yields an empty list; everything below
        // assumes shiftTableSingle is set.
        if (null == shiftTableSingle || null == shiftTableSingle.getRosterSpecMap()) {
            return Collections.emptyList();
        }

        // Only the start unit type chooses the path; the end unit type is read later by
        // correctUnitType.
        String unitType = entryRow.getString(timeBuckSplitEnum.startUnitType);

        // Lactation leave is checked before the unit type and is split from its detail sub-entries
        // instead of the row's own times.
        if (BillTimeBuckSplitEnum.VA_BILL_PRAM == timeBuckSplitEnum && isLactationType(entryRow)) {
            getVaLactationBill(dynamic, entryRow, timeBuckSplitEnum);
        } else {
            // Unit type 3 works on the row's exact start and end times rather than on half or
            // whole shifts.
            if ("3".equals(unitType)) {
                switch (timeBuckSplitEnum){
                    case VA_BILL_PRAM:{
                        // Full date-times of the request, passed unchanged to every scanned day.
                        LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
                        LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));

                        // The scan runs from the day before the start date to the day after the
                        // end date, because a shift on a neighbouring roster date can have real
                        // times reaching into the request's dates; e.g. a request inside one date
                        // checks three roster dates.
                        LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                        LocalDate end = realEndDate.toLocalDate().plusDays(1);


                        while (start.compareTo(end) <= 0) {
                            getVaOptionalBill(dynamic, entryRow, null, timeBuckSplitEnum, realStartDate, realEndDate,start);
                            start = start.plusDays(1);
                        }

                        break;
                    }

                    case TL_BILL_PRAM:{
                        // Trip rows of this type become a single bucket with the exact times, not
                        // split by day or shift.
                        getTlOptionalBill(dynamic, entryRow, timeBuckSplitEnum);

                        break;
                    }
                    default:
                        break;
                }
            } else {
                LOGGER.debug("startDate{},endDate{}", startDate, endDate);
                // A single-day row takes one unit type, chosen by correctUnitType from both the
                // start and end types.
                if (startDate.isEqual(endDate)) {
                    splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum, entryRow, true), startDate);

                } else {
                    //开始日期
                    splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum, entryRow, true), startDate);
                    //中间可能的全天
                    LocalDate middleDate = startDate.plusDays(1);
                    // Dates strictly between start and end are whole days; e.g. a four-day row
                    // sends its two middle days here, while the first and last days go through
                    // splitProcess.
                    while (middleDate.isBefore(endDate)) {
                        LOGGER.debug("nowtemp is {}", middleDate);
                        getAllDayBill(dynamic, entryRow, timeBuckSplitEnum, middleDate);
                        middleDate = middleDate.plusDays(1);
                    }
                 //结束日期
                    splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum, entryRow, false), endDate);
                }
            }
        }
        // Returns the field filled by the handlers above; it is empty when no roster date matched.
        return rowSplitResult;
    }

    /**
     * True only when the row's specialvatype equals the lactation type code of SpecialVaTypeEnum,
     * so an empty type gives false.
     */
    private static boolean isLactationType(DynamicObject entryRow) {
        String spVaType = entryRow.getString("specialvatype");
        //哺乳假申请行
        return SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(spVaType);
    }

    /**
     * Maps the row's unit types to the one used for a single day. On a one-day row, equal types
     * are kept and differing ones become 2 (whole shift); e.g. start 0 and end 1 give 2. On a
     * multi-day row, the start day turns 0 into 2 and keeps other types, and the end day turns 1
     * into 2. So a row starting with 1 keeps only the second half of its first day, and a row
     * ending with 0 keeps only the first half of its last day.
     */
    private String correctUnitType(BillTimeBuckSplitEnum timeBuckSplitEnum, DynamicObject entryRow,boolean isStart){
        String startType = entryRow.getString(timeBuckSplitEnum.startUnitType);
        String endType = entryRow.getString(timeBuckSplitEnum.endUnitType);
        String result;
        if(startDate.isEqual(endDate)){
            if(startType.equals(endType)){
                result= startType;
            }else {
                result="2";
            }
        }else {
            if(isStart){
                if("0".equals(startType)){
                    result = "2";
                }else {
                    result = startType;
                }
            } else {
                if("1".equals(endType)){
                    result = "2";
                }else {
                    result = endType;
                }
            }
        }

        return result;
    }

    /**
     * Dispatches one day by unit type: 0 covers shift start to middle point, 1 covers middle point
     * to shift end, and 2 covers the whole shift. Any other value adds nothing, and a null type
     * throws NullPointerException, as a String switch does.
     */
    private void splitProcess(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, String unitType, LocalDate targetDate) {
        switch (unitType) {
            case "0": {
                getHalfUpDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            case "1": {
                getHalfDownDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            case "2": {
                getAllDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Second half of the day's shift, from the middle point to the real last shift time; a date
     * with no roster or no shift spec adds nothing.
     */
    private void getHalfDownDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {

            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }
            // On an unplanned rest day no times are set; the bucket carries only the HALF_DAY
            // marker, the roster date and the row id.
            if (shiftSpec.getOffNonPlan()) {
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                rowSplitResult.add(builder.build());
                return;
            }

            // The middle point is stored as seconds of the day and moves to the next date when its
            // reference date is NEXTDAY; e.g. 46800 gives 13:00. Values outside 0..86399 make
            // LocalTime.ofSecondOfDay throw. Leave is cut at breaks, while trip time becomes one
            // bucket.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                // 不分割休息时间段
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        LocalDateTime.of(shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate, LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())),
                        shiftSpec.getRealLastShiftTime(targetDate));
            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                // Trip buckets keep any breaks inside, so one bucket spans from the middle point
                // to the shift end.
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                LocalDateTime startTime = LocalDateTime.of(shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate, LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint()));
                builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                rowSplitResult.add(builder.build());
            }
        }
    }

    /**
     * First half of the day's shift, from the real earliest shift time to the middle point, with
     * the same guards and rest-day handling as the second half.
     */
    private void getHalfUpDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }
            if (shiftSpec.getOffNonPlan()) {
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                rowSplitResult.add(builder.build());
                return;
            }

            // The leave window ends at the middle point, computed the same way as in
            // getHalfDownDayBill.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                // 不分割休息时间段
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        shiftSpec.getRealEarliestShiftTime(targetDate),
                        LocalDateTime.of(shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate, LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())));

            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                builder.endTime(LocalDateTime.of(shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate, LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint()))).startTime(shiftSpec.getRealEarliestShiftTime(targetDate));

                rowSplitResult.add(builder.build());
            }
        }
    }

    /**
     * Whole shift, from the real earliest to the real last shift time; also used for every middle
     * date of a multi-day row.
     */
    private void getAllDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {

            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }
            // Rest-day buckets are marked ALL_DAY and carry no times.
            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                this.builder.billNonPlanEnum(BillNonPlanEnum.ALL_DAY);
                long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id).vaBillDyn(dynamic);

                rowSplitResult.add(this.builder.build());
                return;
            }

            // Leave is cut at breaks, while a trip becomes one bucket over the full shift span.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        shiftSpec.getRealEarliestShiftTime(targetDate),
                        shiftSpec.getRealLastShiftTime(targetDate));
            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                LocalDateTime startTime = shiftSpec.getRealEarliestShiftTime(targetDate);
                builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                rowSplitResult.add(builder.build());
            }

        }
    }

    /**
     * 拆分班次block
     *
     * @param dynamic          申请
     * @param entryRow         申请entry
     * @param timeBuckSplitEnum 字段参数枚举
     * @param targetDate       目标日期
     * @param start            开始时间
     * @param end              结束时间
     */
    private void splitWithOutRest(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate, LocalDateTime start, LocalDateTime end) {

        // The roster is fetched again without a null check; callers reach here only after finding
        // a roster and shift spec for the same date.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        ShiftSpec shiftSpec = roster.getShiftSpec();
        // Works on a copied list so the shift spec's own sessions keep their breaks; dropping
        // break sessions leaves gaps where the breaks were.
        LinkedList<ShiftSession> shiftSessions = new LinkedList<>(shiftSpec.getShiftSessions());
        shiftSessions.removeIf(shiftSession -> shiftSession.getOutWorkType() == OutWorkType.BREAK);
        // Trims sessions that end before the window start from the front, and sessions that start
        // after the window end from the back. This relies on sessions being in time order; a
        // session ending exactly at start, or starting exactly at end, is kept.
        while (!shiftSessions.isEmpty() && shiftSessions.getFirst().getAbsoluteShiftEndDate(targetDate).isBefore(start)) {
            shiftSessions.removeFirst();
        }
        while (!shiftSessions.isEmpty() && shiftSessions.getLast().getAbsoluteShiftStartDate(targetDate).isAfter(end)) {
            shiftSessions.removeLast();
        }

        LOGGER.debug("shiftSessions is empty?{}", shiftSessions.isEmpty());
        // No working session meets the window, so nothing is added.
        if (shiftSessions.isEmpty()) {
            return;
        }
        LocalDateTime maybeStart = shiftSessions.getFirst().getAbsoluteShiftStartDate(targetDate);
        // The first piece starts at the later of the window start and the first session's start.
        LocalDateTime currentStart = start.isAfter(maybeStart) ? start : maybeStart;

        // Adjacent sessions that touch are merged. Where one ends before the next begins, such as
        // at a removed break, the open piece is closed at the earlier session's end and a new one
        // opens at the next session's start. E.g. sessions 09:00-12:00 and 13:00-18:00 with window
        // 09:00-18:00 emit 09:00-12:00 here and reopen at 13:00.
        for (int i = 1; i < shiftSessions.size(); i++) {
            ShiftSession prev = shiftSessions.get(i - 1);
            ShiftSession current = shiftSessions.get(i);
            if (!prev.getAbsoluteShiftEndDate(targetDate).isEqual(current.getAbsoluteShiftStartDate(targetDate))) {
                // 封装
                builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                long id = (Long) entryRow.getPkValue();
                builder.rosterDate(targetDate).id(id);
                builder.startTime(currentStart).endTime(prev.getAbsoluteShiftEndDate(targetDate));
                rowSplitResult.add(builder.build());
                currentStart = current.getAbsoluteShiftStartDate(targetDate);
            }
        }
        // The last piece ends at the earlier of the window end and the last session's end, e.g.
        // 13:00-18:00 in the example above. It is skipped when the window ends exactly where the
        // last session begins.
        if (!end.isEqual(shiftSessions.getLast().getAbsoluteShiftStartDate(targetDate))) {
            // 封装
            builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
            long id = (Long) entryRow.getPkValue();
            builder.rosterDate(targetDate).id(id);
            LocalDateTime mayBeEnd = shiftSessions.getLast().getAbsoluteShiftEndDate(targetDate);
            LocalDateTime realEnd = end.isAfter(mayBeEnd) ? mayBeEnd : end;
            builder.startTime(currentStart).endTime(realEnd);
            rowSplitResult.add(builder.build());

        }

    }

    /**
     *  初始化当前行的构造参数
     *
     * @param shiftTable        排班信息
     * @param dynamic           申请单
     * @param entryRow          分录行
     * @param timeBuckSplitEnum 字段参数枚举
     */
    private void doInit(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Resets the per-row state. It must run before any handler, because they all add to
        // rowSplitResult and read personId, the dates and shiftTableSingle.
        this.rowSplitResult = new ArrayList<>(16);
        this.personId = dynamic.getLong(timeBuckSplitEnum.personId);
        // When the row has no own date, ascription is left unchanged.
        Object date = entryRow.get(timeBuckSplitEnum.ownDate);
        if (date != null) {
            ascription = WTCDateUtils.toLocalDate((Date) date);
        }

        // Only the date parts are kept here; day-based paths use them to choose days, and
        // exact-time paths re-read the full times from the row.
        startDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.startDate));
        endDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.endDate));

        // A null result is treated by splitOneRow as no buckets.
        shiftTableSingle = shiftTable.getByAttPersonId(personId);
    }

    /**
     * 请假申请拆分时间段到方法(时间段拆分)
     *
     * @param dynamic               申请单
     * @param entryRow              分录行
     * @param subEntryRow           子分录行
     * @param timeBuckSplitEnum     字段参数枚举
     * @param realStartDate         请假开始时间
     * @param realEndDate           请假结束时间
     * @param rosterDate            归属日期
     */
    private void getVaOptionalBill(DynamicObject dynamic, DynamicObject entryRow, DynamicObject subEntryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDateTime realStartDate, LocalDateTime realEndDate, LocalDate rosterDate) {
        Roster roster = shiftTableSingle.getRoster(rosterDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }

            // Lactation details use the sub-entry id as the bucket id; other rows use the entry
            // row id.
            long pkValue;
            if (subEntryRow != null) {
                pkValue = (Long) subEntryRow.getPkValue();
            } else {
                pkValue = (Long) entryRow.getPkValue();
            }
            AttBillTimeBucket.Builder innerBuilder = AttBillTimeBucket.with()
                    .attPersonId(this.personId)
                    .vaBillDyn(dynamic)
                    .billId((Long) dynamic.getPkValue())
                    .billTypeBig("VA")
                    .id(pkValue)
                    .number(dynamic.getString("billno"))
                    .rosterDate(rosterDate)
                    .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                    .type(BillTimeBucketType.BILL_ONE_SHIFT);

            LocalDateTime realEarliestShiftTime;
            LocalDateTime realLastShiftTime;
            // 判断是否是非计划休息日
            if (shiftSpec.getOffNonPlan()) {
                // 按照全天来算
                realEarliestShiftTime = rosterDate.atStartOfDay();
                realLastShiftTime = rosterDate.plusDays(1).atStartOfDay();
            } else {
                realEarliestShiftTime = shiftSpec.getRealEarliestShiftTime(rosterDate);
                realLastShiftTime = shiftSpec.getRealLastShiftTime(rosterDate);
            }

            // Only a request that meets the day's window adds a bucket, which is then clipped.
            // Both ends inside keep the request as is, and only the start inside cuts the end to
            // the shift's last time. Any other case raises the start to the shift's earliest time
            // and keeps the requested end if it is inside, else cuts it to the shift's last time.
            // E.g. shift 09:00-18:00 and request 15:00-20:00 give 15:00-18:00.
            if (TimeBucketUtil.hasIntersection(realStartDate, realEndDate, realEarliestShiftTime, realLastShiftTime)) {
                LocalDateTime finalRealStartDate;
                LocalDateTime finalRealEndDate;
                boolean start = TimeBucketUtil.hasInTimeBucket(realStartDate, realEarliestShiftTime, realLastShiftTime);
                boolean end = TimeBucketUtil.hasInTimeBucket(realEndDate, realEarliestShiftTime, realLastShiftTime);

                if (start && end) {
                    finalRealStartDate = realStartDate;
                    finalRealEndDate = realEndDate;
                } else if (start) {
                    finalRealStartDate = realStartDate;
                    finalRealEndDate = realLastShiftTime;
                } else {
                    finalRealStartDate = realEarliestShiftTime;
                    finalRealEndDate = end ? realEndDate : realLastShiftTime;
                }
                rowSplitResult.add(innerBuilder.endTime(finalRealEndDate).startTime(finalRealStartDate).build());
            }
        }
    }

    /**
     * 哺乳假申请拆分时间段到方法(时间段拆分)
     *
     * @param dynamic               申请单 DynamicObject
     * @param entryRow              分录行 DynamicObject
     * @param timeBuckSplitEnum     枚举字段信息 BillTimeBuckSplitEnum
     */
    private void getVaLactationBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Lactation leave is split by its vadetailentry sub-entries; if there are none, nothing is
        // added.
        DynamicObjectCollection dynamicObjectCollection = entryRow.getDynamicObjectCollection("vadetailentry");
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }

        for (DynamicObject subEntryRow : dynamicObjectCollection) {
            // Each sub-entry has its own times and gets the same day-before to day-after scan as
            // unit type 3 leave.
            LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentrystarttime"));
            LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentryendtime"));

            LocalDate start = realStartDate.toLocalDate().plusDays(-1);
            LocalDate end = realEndDate.toLocalDate().plusDays(1);

            while (start.compareTo(end) <= 0) {
                getVaOptionalBill(dynamic, entryRow, subEntryRow, timeBuckSplitEnum, realStartDate, realEndDate, start);
                start = start.plusDays(1);
            }
        }
    }

    /**
     * 出差申请拆分时间段到方法(时间段拆分)
     *
     * @param dynamic               出差申请
     * @param entryRow              出差分录
     * @param timeBuckSplitEnum     时间参数枚举
     */
    private void getTlOptionalBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // These trip rows are not matched to any shift: they produce one bucket with the row's
        // times, dated by the row's own date held in ascription.
        LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
        LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));

        rowSplitResult.add(
                AttBillTimeBucket.with().attPersonId(this.personId).billId((Long) dynamic.getPkValue())
                        .billTypeBig("BT")
                        .endTime(realEndDate)
                        .id((Long) entryRow.getPkValue())
                        .number(dynamic.getString("billno"))
                        .rosterDate(ascription)
                        .startTime(realStartDate)
                        .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                        .type(BillTimeBucketType.BILL_ONE_SHIFT)
                        .build());
    }

    /**
     * Common fields for day-based buckets. The person id is read from the bill again, and
     * billTypeBig is BT for trips and VA otherwise.
     */
    private AttBillTimeBucket.Builder buildBaseInfo(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        return AttBillTimeBucket.with().attPersonId(dynamic.getLong(timeBuckSplitEnum.personId)).billId((Long) dynamic.getPkValue()).billTypeBig(BillTimeBuckSplitEnum.TL_BILL_PRAM == timeBuckSplitEnum ? "BT" : "VA")
                .id((Long) entryRow.getPkValue()).number(dynamic.getString("billno")).billType(entryRow.getLong(timeBuckSplitEnum.billType)).type(BillTimeBucketType.BILL_ONE_SHIFT).vaBillDyn(dynamic);

    }

}
