/*
 * Builds the attendance-file cabinet for one calculation request. It loads the file versions of
 * the requested persons that overlap the request's date range, then loads the plans attached to
 * those files: attendance plans with their rules, quota schemes, vacation, overtime, travel and
 * increase/decrease plans, and hangs each onto an AttFileModel per version. Each loader first
 * reads the rows linking files to plan ids, then the versions of those plans and of the rules and
 * configurations they reference. Versions of one file are merged into one time-sequenced object
 * per file bid and grouped by attendance person, and the cabinet is returned as a successful
 * result.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.TimeZone;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.ruleengine.init.RuleInitializerFactory;
import kd.wtc.wtes.business.service.AttFileVaPlanImpl;
import kd.wtc.wtes.business.service.AttFileOtPlanImpl;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤核算-考勤档案初始化: 计算人员在日期范围内有效的考勤档案版本(wtp_attfilebase: id, boid, attperson.id,
 * bsed, bsled, org.id, affiliateadminorg.id, empposorgrel.id, attplan.id, 自 bsed 起的 attmode, attcard, timezone.id), 及档案引用的考勤方案
 * (wtp_attendplan: id, boid, number, bsed, bsled, attendrule.id)和其考勤规则; 档案的休假方案版本(wtp_attfilevaplan: boid 为档案bid,
 * bsed, bsled, varule.id)由 AttFileVaPlanImpl 读取; 档案的增减方案见 loadIdPlans, 出差规则见 loadTpRules
 */
public class TieInitializerAttFile implements TieParamInitializer {

    /**
     * All plan maps are filled before the loop, which then only attaches them to each file version
     * by key.
     */
    @Override
    public InitParamResult init(InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // Overlap test: for a request from day 10 to day 20, a version from day 1 to day 12 passes
        // (1 <= 20 and 12 >= 10), while one starting on day 21 fails the first filter. Several
        // versions of one file can pass, one row each.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attperson.id", "in", initRequest.getAttPersonIds()),
                new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        // Attendance plans are collected per distinct attplan.id and come back keyed by plan bid;
        // every other plan map is keyed by file bid, which is why the loop looks them up with
        // different keys.
        Map<Long, TimeSeqBo<AttPlan>> attPlanMap = loadAttPlans(
                Arrays.stream(attFiles).map(file -> file.getLong("attplan.id")).collect(Collectors.toSet()), startDate, endDate);

        // Versions of one file share its boid, so each file bid enters the set once and every
        // version of that file later receives the same plan objects.
        Set<Long> attFileBoIds = Arrays.stream(attFiles).map(file -> file.getLong("boid")).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<QTScheme>> qtSchemeMap = loadQtSchemes(attFileBoIds, startDate, endDate);
        // Vacation plan versions come straight from AttFileVaPlanImpl keyed by file bid; overtime
        // and travel go through link rows first, in their own loaders.
        Map<Long, TimeSeqAvailableBo<VaAttPackage>> vaPlanMap = new AttFileVaPlanImpl().getAttFilePlanSeq(attFileBoIds, initRequest);
        Map<Long, TimeSeqBo<?>> otPlanMap = loadOtPlans(attFileBoIds, initRequest);
        Map<Long, TimeSeqBo<IncrDecrPlan>> idPlanMap = loadIdPlans(attFileBoIds, startDate, endDate);
        Map<Long, TimeSeqBo<?>> tpRuleMap = loadTpRules(attFileBoIds, initRequest);
        // 人员 -> 档案bid -> 档案版本
        Map<Long, Map<Long, List<AttFileModel>>> personFiles = new HashMap<>(16);
        for (DynamicObject file : attFiles) {
            // One model per version row, carrying that row's own start and end dates; versions are
            // merged only after the loop.
            AttFileModel model = new AttFileModel(TimeSeqEntityGenerateUtils.getTimeSeqEntity(file), file.getLong("attperson.id"),
                    WTCDateUtils.toLocalDate(file.getDate("bsed")), WTCDateUtils.toLocalDate(file.getDate("bsled")));
            model.setOrgId(file.getLong("org.id"));
            model.setAffiliateAdminOrgBid(file.getLong("affiliateadminorg.id"));
            model.setEmpposorgrelId(file.getLong("empposorgrel.id"));
            // Mode and card are stored against the version's start date, matching the rule that
            // these values hold from bsed onward.
            model.putAttMode(model.getStartDate(), AttModeEnum.of(file.getString("attmode")));
            model.putAttCard(model.getStartDate(), file.getString("attcard"));
            // A zero timezone id puts no time-zone entry for this version instead of a TimeZone
            // with id 0.
            if (file.getLong("timezone.id") != 0L) {
                model.putTimeZone(model.getStartDate(), new TimeZone(file.getLong("timezone.id")));
            }
            TimeSeqBo<AttPlan> attPlans = attPlanMap.get(file.getLong("attplan.id"));
            // A plan with no version in the range is absent from the map, so setAttPlans is
            // skipped and the model gets no attendance plans.
            if (attPlans != null) {
                model.setAttPlans(attPlans);
            }
            TimeSeqBo<QTScheme> qtSchemes = qtSchemeMap.get(file.getLong("boid"));
            // Each plan kind is stored under its own sign; a missing map entry, or a null value as
            // loadTpRules can produce, leaves that sign unset.
            if (qtSchemes != null) {
                model.putAttFilePlan(AttFilePlanEnum.QTP.getSign(), qtSchemes);
            }
            TimeSeqAvailableBo<VaAttPackage> vaPlans = vaPlanMap.get(file.getLong("boid"));
            if (vaPlans != null) {
                model.putAttFilePlan(AttFilePlanEnum.VP.getSign(), vaPlans);
            }
            TimeSeqBo<?> otPlans = otPlanMap.get(file.getLong("boid"));
            if (otPlans != null) {
                model.putAttFilePlan(AttFilePlanEnum.OTP.getSign(), otPlans);
            }
            TimeSeqBo<?> tpRules = tpRuleMap.get(file.getLong("boid"));
            if (tpRules != null) {
                model.putAttFilePlan(AttFilePlanEnum.TP.getSign(), tpRules);
            }
            TimeSeqBo<IncrDecrPlan> idPlans = idPlanMap.get(file.getLong("boid"));
            if (idPlans != null) {
                model.putAttFilePlan(AttFileModel.INCR_DECR_PLAN_SIGN, idPlans);
            }
            // Builds person -> file bid -> versions; for example person 5 with versions v1, v2 of
            // file 100 and v1 of file 200 gives {5: {100: [v1, v2], 200: [v1]}}.
            personFiles.computeIfAbsent(model.getAttPersonId(), id -> new HashMap<>(4))
                    .computeIfAbsent(model.getBid(), bid -> new ArrayList<>()).add(model);
        }
        // ofMultiTimeSeq turns each file's version list into one time-sequenced object, so person
        // 5 above ends with a list of two entries, one per file. Persons with no file version in
        // range are absent from the cabinet.
        Map<Long, List<TimeSeqBo<AttFileModel>>> cabinet = new HashMap<>(personFiles.size());
        personFiles.forEach((attPersonId, files) -> cabinet.put(attPersonId,
                files.values().stream().map(TimeSeqBo::ofMultiTimeSeq).collect(Collectors.toList())));
        return InitParamResult.success(new AttFileCabinet(cabinet));
    }

    /**
     * 档案bid -> 档案的加班方案(wtp_attfileotplan: boid, attfile.id 为档案bid; 方案的版本和规则由 AttFileOtPlanImpl 读取)
     */
    private static Map<Long, TimeSeqBo<?>> loadOtPlans(Set<Long> attFileBoIds, InitParam initRequest) {
        // Link rows are limited only by attfile.id; no date filter is applied to them here.
        DynamicObject[] rows = new HRBaseServiceHelper(AttFilePlanEnum.OTP.getEntityNumber()).queryOriginalArray("boid,attfile.id",
                new QFilter[] {new QFilter("attfile.id", "in", attFileBoIds)});
        // The overtime plans come back keyed by the link row's boid, not by file bid, so the rows
        // are walked again to re-key them by file.
        Map<Long, ? extends TimeSeqBo<?>> plans = new AttFileOtPlanImpl().getAttFilePlanSeq(
                Arrays.stream(rows).map(row -> row.getLong("boid")).collect(Collectors.toSet()), initRequest);
        Map<Long, TimeSeqBo<?>> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            // Links whose plan produced nothing are left out rather than mapped to null. When one
            // file has several link rows, the row later in the array replaces the earlier entry.
            if (plans.containsKey(row.getLong("boid"))) {
                result.put(row.getLong("attfile.id"), plans.get(row.getLong("boid")));
            }
        }
        return result;
    }

    /**
     * 档案bid -> 档案出差方案(wtp_attfiletpplan: attfile.id 为档案bid, tarvelrule.id)所挂出差规则(wtp_tarvelrule)的版本
     */
    private static Map<Long, TimeSeqBo<?>> loadTpRules(Set<Long> attFileBoIds, InitParam initRequest) {
        DynamicObject[] rows = new HRBaseServiceHelper(AttFilePlanEnum.TP.getEntityNumber()).queryOriginalArray("attfile.id,tarvelrule.id",
                new QFilter[] {new QFilter("attfile.id", "in", attFileBoIds)});
        // The travel-rule initializer is looked up by entity name and returns rule versions keyed
        // by rule id.
        Map<Long, ? extends TimeSeqBo<?>> rules = RuleInitializerFactory.getRuleInitializerByName("wtp_tarvelrule").initRule(
                Arrays.stream(rows).map(row -> row.getLong("tarvelrule.id")).collect(Collectors.toSet()), initRequest);
        Map<Long, TimeSeqBo<?>> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            // No presence check here: a file whose rule has no versions is mapped to null, which
            // init treats like a missing entry because it only tests for null. As with overtime, a
            // later link row for the same file replaces an earlier one.
            result.put(row.getLong("attfile.id"), rules.get(row.getLong("tarvelrule.id")));
        }
        return result;
    }

    /**
     * 档案bid -> 档案的增减方案版本(wtp_attfileidplan: attfile.id 为档案bid, bsed, bsled, setruleway, incdecrule.id), 各带其增减计算规则
     * (wtp_incdecrules: entryentity.incdecconf.id)的版本; 规则引用的限制条件配置(wtp_incdecconf: suittype, entryentity: relateexpress,
     * limitentry(limitno, parser, attitems 的 id), resultentry(resultitem.id, resultrel, resultvalue))的版本
     */
    private static Map<Long, TimeSeqBo<IncrDecrPlan>> loadIdPlans(Set<Long> attFileBoIds, LocalDate startDate, LocalDate endDate) {
        // Same overlap filter as the file query, applied to the plan rows' own dates.
        DynamicObject[] plans = new HRBaseServiceHelper("wtp_attfileidplan").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfile.id", "in", attFileBoIds),
                new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        // Groups plan rows by file bid; each row becomes an IncrDecrPlan holding its rule's
        // versions, and each file's list is merged by ofMultiTimeSeq. Files with no plan row in
        // range get no key. Rule versions are fetched per plan row, so two rows naming the same
        // rule read it twice.
        return Arrays.stream(plans).collect(Collectors.groupingBy(plan -> plan.getLong("attfile.id"), Collectors.collectingAndThen(
                Collectors.mapping(plan -> new IncrDecrPlan(TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan), plan.getString("setruleway"),
                        versions("wtp_incdecrules", plan.getLong("incdecrule.id"), startDate, endDate, rule -> incrDecrRule(rule, startDate, endDate))),
                        Collectors.toList()), TimeSeqBo::ofMultiTimeSeq)));
    }

    /**
     * Turns one rule version into an IncrDecrRule with one Tuple per entryentity row, in row
     * order; each Tuple holds the versions, within the same date range, of the condition config
     * that row names.
     */
    public static IncrDecrRule incrDecrRule(DynamicObject rule, LocalDate startDate, LocalDate endDate) {
        return new IncrDecrRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule), rule.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> new IncrDecrRule.Tuple(versions("wtp_incdecconf", entry.getLong("incdecconf.id"), startDate, endDate,
                        TieInitializerAttFile::incrDecrConf)))
                .collect(Collectors.toList()));
    }

    /**
     * Builds one config version: each entryentity row gives an entry with its expression, its
     * limit rows and its result rows, all kept in row order.
     */
    private static IncrDecrConf incrDecrConf(DynamicObject row) {
        List<IncrDecrConfEntry> entries = new ArrayList<>(4);
        for (DynamicObject entry : row.getDynamicObjectCollection("entryentity")) {
            // A limit row's attitems collection is reduced to the list of item ids, and the parser
            // string is passed alongside.
            entries.add(new IncrDecrConfEntry(entry.getString("relateexpress"),
                    entry.getDynamicObjectCollection("limitentry").stream().map(limit -> new IncrDecrConfEntry.LimitEntry(limit.getString("limitno"),
                            limit.getDynamicObjectCollection("attitems").stream().map(item -> item.getLong("id")).collect(Collectors.toList()),
                            limit.getString("parser"))).collect(Collectors.toList()),
                    entry.getDynamicObjectCollection("resultentry").stream().map(result -> new IncrDecrConfEntry.ResultEntry(
                            result.getLong("resultitem.id"), result.getString("resultrel"), result.getBigDecimal("resultvalue")))
                            .collect(Collectors.toList())));
        }
        return new IncrDecrConf(TimeSeqEntityGenerateUtils.getTimeSeqEntity(row), row.getString("suittype"), entries);
    }

    /**
     * 档案bid -> 档案挂的定额方案(wtp_attfileqtplan: attfile.id 为档案bid, qtplan.id, qtplan.number, bsed, bsled),
     * 每行在其生效日期内有效; 方案按规则引擎取规则时标记之
     */
    private static Map<Long, TimeSeqBo<QTScheme>> loadQtSchemes(Set<Long> attFileBoIds, LocalDate startDate, LocalDate endDate) {
        // Link rows are kept only when their own dates overlap the range, as in the file query.
        DynamicObject[] rows = new HRBaseServiceHelper(AttFilePlanEnum.QTP.getEntityNumber()).queryOriginalArray(
                "attfile.id,qtplan.id,qtplan.number,bsed,bsled", new QFilter[] {new QFilter("attfile.id", "in", attFileBoIds),
                        new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        // 定额方案bid -> 其定额规则(wtp_qtplan: qtrule.id; wtp_qtrule 的版本)
        Map<Long, TimeSeqBo<QTRule>> qtRuleMap = new HashMap<>(4);
        // Rule versions are read per plan version, with a separate version query for each plan's
        // qtrule.id.
        for (DynamicObject plan : InitHelper.getHisDyArr("wtp_qtplan",
                Arrays.stream(rows).map(row -> row.getLong("qtplan.id")).collect(Collectors.toSet()), startDate, endDate)) {
            qtRuleMap.put(plan.getLong("boid"), TimeSeqBo.ofMultiTimeSeq(Arrays.stream(InitHelper.getHisDyArr("wtp_qtrule",
                    Collections.singleton(plan.getLong("qtrule.id")), startDate, endDate))
                    .map(rule -> qtRule(rule, startDate, endDate)).collect(Collectors.toList())));
        }
        // Grouped by file bid and merged per file by ofMultiTimeSeq; files without a link row in
        // range get no key.
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("attfile.id"), Collectors.collectingAndThen(
                Collectors.mapping(row -> {
                    // The scheme uses the plan id for both id and bid, but its dates come from the
                    // link row, so a scheme is valid only while the file-to-plan link is.
                    QTScheme qtScheme = new QTScheme(new TimeSeqInfoImpl(row.getLong("qtplan.id"), row.getLong("qtplan.id"),
                            row.getString("qtplan.number"), WTCDateUtils.toLocalDate(row.getDate("bsed")), WTCDateUtils.toLocalDate(row.getDate("bsled"))));
                    // Null when no plan version was found in the range.
                    qtScheme.setQtRule(qtRuleMap.get(row.getLong("qtplan.id")));
                    // The rule-engine check runs once per link row, even when rows share a plan.
                    qtScheme.setRuleEngine(PolicyResultHelp.isRuleEngineByPlanID(row.getLong("qtplan.id")));
                    return qtScheme;
                }, Collectors.toList()), TimeSeqBo::ofMultiTimeSeq)));
    }

    /** 定额规则版本(wtp_qtrule)及其计算规则 */
    public static QTRule qtRule(DynamicObject rule, LocalDate startDate, LocalDate endDate) {
        QTRule qtRule = new QTRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule));
        // Calculation rules get the same date range, so their sub-configurations are limited to it
        // as well.
        qtRule.setQtRules(loadCalRules(rule, startDate, endDate));
        return qtRule;
    }

    /**
     * 定额规则的计算规则(entryentity: qttype.id, genconfig.id, useconfig.id, carrydown.id, turnoverconver.id): 额度类型(wtp_qttype: name, gentype),
     * 生成配置(wtp_qtgenconfig), 使用配置(wtp_qtuseconfig)和结转配置(wtp_qtcarrydown)的版本, 以及离职折算(wtp_qtturnoverconver)
     */
    private static List<QTCalRule> loadCalRules(DynamicObject rule, LocalDate startDate, LocalDate endDate) {
        List<QTCalRule> calRules = new ArrayList<>(4);
        for (DynamicObject entry : rule.getDynamicObjectCollection("entryentity")) {
            // One query per entry reads the quota type.
            DynamicObject type = new HRBaseServiceHelper("wtp_qttype").queryOne("id,name,gentype",
                    new QFilter[] {new QFilter("id", "=", entry.getLong("qttype.id"))});
            // Enum valueOf throws IllegalArgumentException when the stored gentype matches no
            // constant name, and the exception propagates out of init.
            QTType qtType = new QTType(type.getLong("id"), type.getString("name"), QTGenTypeEnum.valueOf(type.getString("gentype")));
            // The generation config receives the quota type, so each of its versions knows which
            // type it generates.
            calRules.add(new QTCalRule().setQtType(qtType)
                    .setGenConfig(versions("wtp_qtgenconfig", entry.getLong("genconfig.id"), startDate, endDate, row -> genConfig(row, qtType)))
                    .setUseConfig(versions("wtp_qtuseconfig", entry.getLong("useconfig.id"), startDate, endDate, row -> {
                        // The use config keeps only the duration and freeze references, as ids.
                        QTUseConfig useConfig = new QTUseConfig(TimeSeqEntityGenerateUtils.getTimeSeqEntity(row));
                        useConfig.setUseDuration(row.getLong("useduration.id"));
                        useConfig.setFreeze(row.getLong("freeze.id"));
                        return useConfig;
                    }))
                    .setCarryDown(versions("wtp_qtcarrydown", entry.getLong("carrydown.id"), startDate, endDate, TieInitializerAttFile::carryDown))
                    .setTurnOverConversion(turnOverConvert(entry.getLong("turnoverconver.id"))));
        }
        return calRules;
    }

    /** 离职折算(wtp_qtturnoverconver: convertmethod, safactor); 计算规则未设时为 null */
    private static QTTurnOverConvert turnOverConvert(long id) {
        DynamicObject row = new HRBaseServiceHelper("wtp_qtturnoverconver").queryOne("id,convertmethod,safactor",
                new QFilter[] {new QFilter("id", "=", id)});
        if (row == null) {
            return null;
        }
        QTTurnOverConvert turnOverConvert = new QTTurnOverConvert();
        turnOverConvert.setId(row.getLong("id"));
        // valueOf throws IllegalArgumentException for a convertmethod value that matches no
        // constant name.
        turnOverConvert.setConvertMethod(QTConvertMethodEnum.valueOf(row.getString("convertmethod")));
        turnOverConvert.setSafActor(row.getBigDecimal("safactor"));
        return turnOverConvert;
    }

    /**
     * Reads the historical versions of one bid within the range and maps each row with the given
     * mapper into a TimeSeqAvailableBo, in the order getHisDyArr returns them. Each call is one
     * query, so callers inside loops query once per iteration.
     */
    private static <T> TimeSeqAvailableBo<T> versions(String entity, long boId, LocalDate startDate, LocalDate endDate, Function<DynamicObject, T> mapper) {
        return new TimeSeqAvailableBo<>(Arrays.stream(InitHelper.getHisDyArr(entity, Collections.singleton(boId), startDate, endDate))
                .map(mapper).collect(Collectors.toList()));
    }

    /** 生成配置版本: 日期集、跨组织与条件折算设置和生成行(value, percent, roundrule.id, attitem.id, resultattitem.id, enjoyattitem.id, usableattitem.id, conditionfilter) */
    private static QTGenConfig genConfig(DynamicObject row, QTType qtType) {
        QTGenConfig genConfig = new QTGenConfig(TimeSeqEntityGenerateUtils.getTimeSeqEntity(row));
        genConfig.setQtType(qtType);
        genConfig.setCycSet(row.getLong("cycset.id"));
        genConfig.setCycDateSet(row.getLong("cycdateset.id"));
        genConfig.setTransferOrg(row.getBoolean("transferorg"));
        // convertbyorg, convertbycondition and convertime must each hold an enum constant name, or
        // valueOf throws.
        genConfig.setConvertByOrg(QTConvertEnum.valueOf(row.getString("convertbyorg")));
        genConfig.setGenCondition(row.getBoolean("gencondition"));
        genConfig.setConvertByCondition(QTConvertEnum.valueOf(row.getString("convertbycondition")));
        genConfig.setConverTime(QTConverTimeEnum.valueOf(row.getString("convertime")));
        List<QTGenConfigEntry> entries = new ArrayList<>(4);
        // One entry per generation line, in line order.
        for (DynamicObject line : row.getDynamicObjectCollection("entryentity")) {
            QTGenConfigEntry entry = new QTGenConfigEntry().setValue(line.getBigDecimal("value")).setPercent(line.getBigDecimal("percent"))
                    .setRoundRule(line.getLong("roundrule.id")).setAttItem(line.getLong("attitem.id"))
                    .setResultAttItem(line.getLong("resultattitem.id")).setConditionFilter(line.getString("conditionfilter"));
            entry.setEnjoyAttItem(line.getLong("enjoyattitem.id"));
            entry.setUsableAttItem(line.getLong("usableattitem.id"));
            entries.add(entry);
        }
        genConfig.setQtGenConfigEntries(entries);
        return genConfig;
    }

    /** 结转配置版本: 结转方式、结转/过期项目、结转取值和使用日期, 离职结转(departattitem.id, departvestday) */
    private static QTCarryDown carryDown(DynamicObject row) {
        QTCarryDown carryDown = new QTCarryDown(TimeSeqEntityGenerateUtils.getTimeSeqEntity(row));
        // carrydownmethod, carrytype, carrystartdate and carryenddate must each match an enum
        // constant name, or valueOf throws.
        carryDown.setCarryDownMethod(QTCarryDownTypeEnum.valueOf(row.getString("carrydownmethod")));
        carryDown.setCarryDownAttItem(row.getLong("carrydownattitem.id"));
        carryDown.setPassDurationAttItem(row.getLong("passdurationattitem.id"));
        carryDown.setCdDuration(row.getLong("cdduration.id"));
        carryDown.setCarryType(QTOverDrawTypeEnum.valueOf(row.getString("carrytype")));
        carryDown.setFixValue(row.getBigDecimal("fixvalue"));
        carryDown.setPercentValue(row.getBigDecimal("percentvalue"));
        carryDown.setCarryStartDate(QTDateConfigTypeEnum.valueOf(row.getString("carrystartdate")));
        carryDown.setCarryEndDate(QTDateConfigTypeEnum.valueOf(row.getString("carryenddate")));
        // A zero departattitem id leaves departCarryDown unset; otherwise its item and vest-day
        // method are copied.
        if (row.getLong("departattitem.id") != 0L) {
            QTDepartCarryDown departCarryDown = new QTDepartCarryDown();
            departCarryDown.setDepartAttItem(row.getLong("departattitem.id"));
            departCarryDown.setVestDayMethod(row.getString("departvestday"));
            carryDown.setDepartCarryDown(departCarryDown);
        }
        return carryDown;
    }

    /** 考勤方案bid -> 方案版本(含其考勤规则) */
    private static Map<Long, TimeSeqBo<AttPlan>> loadAttPlans(Set<Long> planIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] plans = InitHelper.getHisDyArr("wtp_attendplan", planIds, startDate, endDate);
        // With no plan versions in range, rule loading is skipped and an immutable empty map is
        // returned; init only reads from it.
        if (plans.length == 0) {
            return Collections.emptyMap();
        }
        // Rules for all plans are built in one call to AttPlanInitService and returned keyed by
        // rule id.
        Set<Long> ruleIds = Arrays.stream(plans).map(plan -> plan.getLong("attendrule.id")).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<AttRule>> ruleMap = AttPlanInitService.getInstance().buildRule(ruleIds, startDate, endDate);
        // Each plan version is paired with its rule's versions, null if the rule had none in
        // range, and the versions of each plan bid are merged by ofMultiTimeSeq.
        return Arrays.stream(plans).collect(Collectors.groupingBy(plan -> plan.getLong("boid"), Collectors.collectingAndThen(
                Collectors.mapping(plan -> new AttPlan(TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan), ruleMap.get(plan.getLong("attendrule.id"))),
                        Collectors.toList()), TimeSeqBo::ofMultiTimeSeq)));
    }

    /**
     * Category name this initializer reports for its result.
     */
    @Override
    public String category() {
        return "ATT_FILE";
    }
}
