package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.executor.carryover.QTDepartCarryOverEvaluator;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

class QuotaJobTest {

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", "example/data/quota.json");
        DataStore.clear();
    }

    private static List<String> amounts(QuotaJob.QuotaResult result, long personId) {
        return Arrays.stream(result.amounts.get("person " + personId + "  type 3001"))
                .map(value -> value.stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }

    /** The quota job: 5 days a half-year generated plus 601's manual grant of 2, the leave bills of March (2 days) and August (1 day) calculated by the bill chain and deducted, the first half-year's rest carried over and the quota lines stored; the person without a quota plan is excluded with its reason */
    @Test
    void generatesDeductsTheLeaveBillsAndCarriesOver() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(601L));
        assertEquals(Arrays.asList("12", "3", "5.5", "0"), amounts(result, 601L));
        assertTrue(result.quotaLines.contains("file 1200 use until 2026-06-30  generated 5  usable 0  used 2"), result.quotaLines.toString());
        assertTrue(result.quotaLines.contains("file 1200 use until 2026-12-31  generated 5  usable 4  used 1"), result.quotaLines.toString());
        assertFalse(result.excluded.containsKey(601L));
        assertTrue(result.excluded.get(602L).contains("未配置【定额方案】"), result.excluded.get(602L));
    }

    /** The August bill moved past the run's range: only March's 2 days are deducted */
    @Test
    void deductionFollowsTheLeaveBills() {
        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject bill = bills.loadSingle(3802L);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        entry.set("entrystartdate", WTCDateUtils.toDate(LocalDate.of(2027, 1, 4)));
        entry.set("entryenddate", WTCDateUtils.toDate(LocalDate.of(2027, 1, 4)));
        bills.saveOne(bill);

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals(Arrays.asList("12", "2", "5.5", "0"), amounts(result, 601L));
    }

    /** A step of the bill chain that fails for a file makes that file a message of the run, and none of its leave is deducted */
    @Test
    void failedBillCalculationIsAMessage() {
        DataStore.deleteByFilter("wtp_vabaseset", new QFilter[] {new QFilter("id", "=", 6601L)});

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertTrue(result.messages.stream().anyMatch(message -> message.startsWith("WARNING: leave bills of file 1200 not calculated: 2026-03-02")),
                result.messages.toString());
        assertEquals("0", amounts(result, 601L).get(1));
    }

    /** 601's manual grant of 2 takes its two adjustments (+1, then -0.5); the adjusted amount is what becomes usable and is carried over */
    @Test
    void manualGrantTakesItsAdjustments() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertArrayEquals(new String[] {"2", "2.5", null}, result.manualDetails.get("person 601  manual detail 7201"));
        assertEquals("5.5", amounts(result, 601L).get(2));
    }

    /** A person whose file ends on 2026-09-30: the capped carry-over of the first half-year, the second half-year's quota and the flagged manual grant, converted by the served half of the period and the safety factor (2 x 0.5 x 0.9), go with the departure */
    @Test
    void leavingPersonConvertsTheFlaggedGrantAndCarriesTheRestAtDeparture() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(603L));
        assertArrayEquals(new String[] {"2", null, "0.9"}, result.manualDetails.get("person 603  manual detail 7202"));
        assertEquals(Arrays.asList("12", "0", "4", "9.9"), amounts(result, 603L));
    }

    /** An adjustment record that clears the departure flag of 603's grant: the grant leaves unconverted */
    @Test
    void unflaggedDetailIsNotConverted() {
        DynamicObject record = new HRBaseServiceHelper("wtte_quotadetailmdfy").loadSingle(3951L);
        record.set("id", 0L);
        record.getDynamicObject("attfile").set("id", 1220L);
        record.getDynamicObject("qtdetail").set("id", 7202L);
        record.set("mdfyvalue", BigDecimal.ZERO);
        record.set("createtime", WTCDateUtils.toDate(LocalDate.of(2026, 9, 1)));
        new HRBaseServiceHelper("wtte_quotadetailmdfy").saveOne(record);

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertArrayEquals(new String[] {"2", "2", null}, result.manualDetails.get("person 603  manual detail 7202"));
        assertEquals("11", amounts(result, 603L).get(3));
    }

    /** The departure carry-over step given an available item without a line detail id: the item's group is skipped, the step succeeds */
    @Test
    void departCarryOverSkipsAnItemWithoutLineDetail() {
        LocalDate start = LocalDate.of(2026, 1, 1);
        LocalDate end = LocalDate.of(2026, 9, 30);
        AttFileModel file = new AttFileModel(new TimeSeqInfoImpl(1221L, 1220L, "AF603", start, end), 603L, start, end);
        AttPersonRange subject = new AttPersonRange();
        subject.setPersonId(603L);
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("ATT_FILE", new AttFileCabinet(Collections.singletonMap(603L, Collections.singletonList(TimeSeqBo.ofMultiTimeSeq(Collections.singletonList(file))))));
        Map<String, Object> lineVariables = new HashMap<>();
        lineVariables.put(DetailLogicKey.getIndexKey(1220L, 3001L, 3600L, 22), Collections.singletonList(new QTLineDetail()));
        QuotaContextStd context = new QuotaContextStd(subject, 3001L, new CircleRestVo(3600L, 22, WTCDateUtils.toDate(LocalDate.of(2026, 7, 1)),
                WTCDateUtils.toDate(LocalDate.of(2026, 12, 31)), "2026-07"), end, initParams, null, lineVariables);
        context.addDataNodes(Collections.singletonList(QuotaAttItemValue.builder().attItemInstance(new QuotaAttItemInstance(null, null, BigDecimal.ONE,
                null, QuotaAttItemType.AVAILABLE, QuotaDetailType.CUR_PERIOD_GEN, 3001L, 3600L, 22, "2026-07")).build()));

        QuotaDataResultStd result = new QTDepartCarryOverEvaluator().doEvaluate(context);

        assertTrue(result.isSuccess());
        assertTrue(result.getDataNodes().isEmpty());
    }

    /** A person without employee rows: the line runs and the generation step gives nothing, as for a day outside the employment */
    @Test
    void personWithoutEmployeeRowsGeneratesNothing() {
        DataStore.deleteByFilter("hrpi_employee", new QFilter[] {new QFilter("id", "=", 701L)});

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(601L));
        assertEquals(null, result.amounts.get("person 601  type 3001"));
    }

    /** The quota plan takes its rule by the rule engine: a policy returning no rule generates nothing */
    @Test
    void ruleEnginePlanUsesThePolicysRule() {
        DataStore.deleteByFilter("brm_policyrule", new QFilter[] {new QFilter("id", "=", 3171L)});

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals(null, result.amounts.get("person 601  type 3001"));
    }
}
