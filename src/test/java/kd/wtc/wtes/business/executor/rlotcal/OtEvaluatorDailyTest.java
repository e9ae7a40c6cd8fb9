package kd.wtc.wtes.business.executor.rlotcal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.init.TieInitializerAttFile;
import kd.wtc.wtes.business.init.TieInitializerAttPersonInfo;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.ruleengine.RuleEngineConf;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.example.WtesExample;

class OtEvaluatorDailyTest {
    private static final String DATA = "example/data/daily.json";

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", DATA);
        DataStore.clear();
    }

    /** Bill overtime 501 12-02 18:00-20:30, 502 12-04 13:00-16:00; the rule's deduction takes 0.5h off each */
    @Test
    void overtimeHoursFromTheBill() throws Exception {
        Map<String, String> expected = new TreeMap<>();
        expected.put("501 2026-12-02", "OT_INVALID=0.5 OT_REST_HOUR=2");
        expected.put("502 2026-12-04", "OT_INVALID=0.5 OT_REST_HOUR=2.5");
        assertEquals(expected, overtime());
    }

    /** The employee chose pay, the rule only offers time off: no overtime for 501 */
    @Test
    void compensationTheRuleDoesNotOfferGivesNoOvertime() throws Exception {
        change("wtom_overtimeapplybill", 3201L, bill -> bill.getDynamicObjectCollection("scentry").get(0).getDynamicObject("compentype").set("id", 1010L));
        assertEquals(Collections.singleton("502 2026-12-04"), overtime().keySet());
    }

    /** A bill not yet approved gives no overtime */
    @Test
    void unapprovedBillGivesNoOvertime() throws Exception {
        change("wtom_overtimeapplybill", 3201L, bill -> bill.set("billstatus", "B"));
        assertEquals(Collections.singleton("502 2026-12-04"), overtime().keySet());
    }

    /** Without employee choice the rule's first compensation applies whatever the bill says */
    @Test
    void withoutEmployeeChoiceTheRulesCompensationApplies() throws Exception {
        change("wtom_overtimeapplybill", 3201L, bill -> bill.getDynamicObjectCollection("scentry").get(0).getDynamicObject("compentype").set("id", 1010L));
        change("wtp_overworkrule", 1651L, rule -> rule.getDynamicObjectCollection("overworkcalentry").get(0).set("isempchoice", false));
        assertEquals("OT_INVALID=0.5 OT_REST_HOUR=2", overtime().get("501 2026-12-02"));
    }

    /** A rule entry without employee choice and without compensation rows gives no overtime, and the persons' days are still stored */
    @Test
    void ruleEntryWithoutCompensationGivesNoOvertime() throws Exception {
        change("wtp_overworkrule", 1651L, rule -> {
            rule.getDynamicObjectCollection("overworkcalentry").get(0).set("isempchoice", false);
            rule.getDynamicObjectCollection("overworkcalentry").get(0).getDynamicObjectCollection("overworkcaldetail").clear();
        });
        assertEquals(Collections.emptyMap(), overtime());
        assertEquals(14, new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id", null).length);
    }

    /** A fixed deduction longer than the overtime makes the whole overtime invalid and leaves no negative hours */
    @Test
    void deductionLongerThanTheOvertimeTakesOnlyTheOvertime() throws Exception {
        change("wtp_otsub", 1691L, sub -> sub.set("fixtimes", new java.math.BigDecimal("3")));
        Map<String, String> expected = new TreeMap<>();
        expected.put("501 2026-12-02", "OT_INVALID=2.5 OT_REST_HOUR=0");
        expected.put("502 2026-12-04", "OT_INVALID=3 OT_REST_HOUR=0");
        assertEquals(expected, overtime());
    }

    /** No deduction valid on the day: the whole bill time is overtime */
    @Test
    void noDeductionKeepsTheWholeBillTime() throws Exception {
        change("wtp_otsub", 1691L, sub -> sub.set("bsled", WTCDateUtils.toDate(java.time.LocalDate.of(2026, 12, 1))));
        assertEquals("OT_REST_HOUR=2.5", overtime().get("501 2026-12-02"));
    }

    /** File 1200's overtime plan takes its rule from the rule engine: a policy naming no known rule gives 502 no overtime */
    @Test
    void ruleEnginePlanUsesThePolicysRule() throws Exception {
        change("brm_policyrule", 1811L, policy -> policy.getDynamicObject("rule").set("id", 9999L));
        assertEquals(Collections.singleton("501 2026-12-02"), overtime().keySet());
    }

    /** A job-data condition for a person with no job records under the file gives no value, and the policy's rule still comes back */
    @Test
    void jobConditionWithoutJobRecordsStillGivesThePolicysRule() {
        LocalDate day = LocalDate.of(2026, 12, 2);
        InitParamRequest request = new InitParamRequest(Collections.singletonList(501L), day, day, null, null);
        ConditionDto condition = new ConditionDto();
        condition.setParam("p.wtp_depempjob.posstatus");
        condition.setParamType("dynamicObject");
        AccessDto access = new AccessDto();
        access.setConditionList(Collections.singletonList(condition));
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("RULE_ENGINE", new RuleEngineMetaData(Collections.singletonMap(1411L,
                new RuleEngineConf("BU01", 1800L, Collections.singletonList(access))), Collections.emptyMap()));
        initParams.put("ATT_FILE", new TieInitializerAttFile().init(request).getInitData());
        initParams.put("ATT_PERINFO", new TieInitializerAttPersonInfo().init(request).getInitData());
        RuleParam ruleParam = new RuleParam("ot", "wtp", 1411L, 501L, day, initParams);
        assertEquals(Collections.singleton(1650L), RuleEngineService.getRuleIds(RuleEngineService.callRuleEngine(ruleParam, null)));
    }

    private static void change(String entity, long id, Consumer<DynamicObject> change) {
        DynamicObject row = DataStore.load(entity, new QFilter[] {new QFilter("id", "=", id)}).get(0);
        change.accept(row);
        DataStore.save(entity, Collections.singletonList(row));
    }

    /** Stored overtime items (OT_*) by person and day */
    private static Map<String, String> overtime() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});
        Map<String, String> stored = new TreeMap<>();
        for (DynamicObject base : new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id,personid,owndate", null)) {
            Map<String, String> items = new TreeMap<>();
            for (DynamicObject detail : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray(
                    "attitemid.number,value", new QFilter[] {new QFilter("attmain.id", "=", base.getLong("id"))})) {
                String number = detail.getString("attitemid.number");
                if (number.startsWith("OT_")) {
                    items.put(number, number + "=" + detail.getBigDecimal("value").stripTrailingZeros().toPlainString());
                }
            }
            if (!items.isEmpty()) {
                stored.put(base.getLong("personid") + " " + WTCDateUtils.toLocalDate(base.getDate("owndate")), String.join(" ", items.values()));
            }
        }
        return stored;
    }
}
