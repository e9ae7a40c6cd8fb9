package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤核算-考勤档案初始化: 计算人员在日期范围内有效的考勤档案版本(wtp_attfilebase: id, boid, attperson.id,
 * bsed, bsled, org.id, affiliateadminorg.id, empposorgrel.id, attplan.id), 及档案引用的考勤方案
 * (wtp_attendplan: id, boid, number, bsed, bsled, attendrule.id)和其考勤规则
 */
public class TieInitializerAttFile implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attperson.id", "in", initRequest.getAttPersonIds()),
                new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        Map<Long, TimeSeqBo<AttPlan>> attPlanMap = loadAttPlans(
                Arrays.stream(attFiles).map(file -> file.getLong("attplan.id")).collect(Collectors.toSet()), startDate, endDate);

        Map<Long, TimeSeqBo<QTScheme>> qtSchemeMap = loadQtSchemes(
                Arrays.stream(attFiles).map(file -> file.getLong("boid")).collect(Collectors.toSet()), startDate, endDate);
        // 人员 -> 档案bid -> 档案版本
        Map<Long, Map<Long, List<AttFileModel>>> personFiles = new HashMap<>(16);
        for (DynamicObject file : attFiles) {
            AttFileModel model = new AttFileModel(TimeSeqEntityGenerateUtils.getTimeSeqEntity(file), file.getLong("attperson.id"),
                    WTCDateUtils.toLocalDate(file.getDate("bsed")), WTCDateUtils.toLocalDate(file.getDate("bsled")));
            model.setOrgId(file.getLong("org.id"));
            model.setAffiliateAdminOrgBid(file.getLong("affiliateadminorg.id"));
            model.setEmpposorgrelId(file.getLong("empposorgrel.id"));
            TimeSeqBo<AttPlan> attPlans = attPlanMap.get(file.getLong("attplan.id"));
            if (attPlans != null) {
                model.setAttPlans(attPlans);
            }
            TimeSeqBo<QTScheme> qtSchemes = qtSchemeMap.get(file.getLong("boid"));
            if (qtSchemes != null) {
                model.putAttFilePlan(AttFilePlanEnum.QTP.getSign(), qtSchemes);
            }
            personFiles.computeIfAbsent(model.getAttPersonId(), id -> new HashMap<>(4))
                    .computeIfAbsent(model.getBid(), bid -> new ArrayList<>()).add(model);
        }
        Map<Long, List<TimeSeqBo<AttFileModel>>> cabinet = new HashMap<>(personFiles.size());
        personFiles.forEach((attPersonId, files) -> cabinet.put(attPersonId,
                files.values().stream().map(TimeSeqBo::ofMultiTimeSeq).collect(Collectors.toList())));
        return InitParamResult.success(new AttFileCabinet(cabinet));
    }

    /**
     * 档案bid -> 档案挂的定额方案(wtp_attfileqtplan: attfile.id 为档案bid, qtplan.id, qtplan.number, bsed, bsled),
     * 每行在其生效日期内有效
     */
    private static Map<Long, TimeSeqBo<QTScheme>> loadQtSchemes(Set<Long> attFileBoIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] rows = new HRBaseServiceHelper(AttFilePlanEnum.QTP.getEntityNumber()).queryOriginalArray(
                "attfile.id,qtplan.id,qtplan.number,bsed,bsled", new QFilter[] {new QFilter("attfile.id", "in", attFileBoIds),
                        new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        // 定额方案bid -> 其定额规则(wtp_qtplan: qtrule.id; wtp_qtrule 的版本)
        Map<Long, TimeSeqBo<QTRule>> qtRuleMap = new HashMap<>(4);
        for (DynamicObject plan : InitHelper.getHisDyArr("wtp_qtplan",
                Arrays.stream(rows).map(row -> row.getLong("qtplan.id")).collect(Collectors.toSet()), startDate, endDate)) {
            qtRuleMap.put(plan.getLong("boid"), TimeSeqBo.ofMultiTimeSeq(Arrays.stream(InitHelper.getHisDyArr("wtp_qtrule",
                    Collections.singleton(plan.getLong("qtrule.id")), startDate, endDate))
                    .map(rule -> new QTRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule))).collect(Collectors.toList())));
        }
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("attfile.id"), Collectors.collectingAndThen(
                Collectors.mapping(row -> {
                    QTScheme qtScheme = new QTScheme(new TimeSeqInfoImpl(row.getLong("qtplan.id"), row.getLong("qtplan.id"),
                            row.getString("qtplan.number"), WTCDateUtils.toLocalDate(row.getDate("bsed")), WTCDateUtils.toLocalDate(row.getDate("bsled"))));
                    qtScheme.setQtRule(qtRuleMap.get(row.getLong("qtplan.id")));
                    return qtScheme;
                }, Collectors.toList()), TimeSeqBo::ofMultiTimeSeq)));
    }

    /** 考勤方案bid -> 方案版本(含其考勤规则) */
    private static Map<Long, TimeSeqBo<AttPlan>> loadAttPlans(Set<Long> planIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] plans = InitHelper.getHisDyArr("wtp_attendplan", planIds, startDate, endDate);
        if (plans.length == 0) {
            return Collections.emptyMap();
        }
        Set<Long> ruleIds = Arrays.stream(plans).map(plan -> plan.getLong("attendrule.id")).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<AttRule>> ruleMap = AttPlanInitService.getInstance().buildRule(ruleIds, startDate, endDate);
        return Arrays.stream(plans).collect(Collectors.groupingBy(plan -> plan.getLong("boid"), Collectors.collectingAndThen(
                Collectors.mapping(plan -> new AttPlan(TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan), ruleMap.get(plan.getLong("attendrule.id"))),
                        Collectors.toList()), TimeSeqBo::ofMultiTimeSeq)));
    }

    @Override
    public String category() {
        return "ATT_FILE";
    }
}
