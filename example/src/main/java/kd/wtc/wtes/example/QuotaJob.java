/*
 * Runs the quota calculation for a date range the way a task executor would, and gathers what it
 * produced into a QuotaResult. run builds a request from the attendance files that overlap the
 * range and from every quota type, then lets QuotaRangerBuilder split persons into subjects and
 * exclusions. It loads the init parameters once and runs one QuotaLineDefault per subject; all
 * lines share the init parameters, engine variables, validator executor, id counter and message
 * list. After the lines, the run-time cache is flushed for the files of successful lines, and the
 * saved line details and quota details of this request's version are read back and grouped for
 * quota to print.
 */
package kd.wtc.wtes.example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDetailStoreRouter;
import kd.wtc.wtes.business.quota.engine.QuotaInitParamLoader;
import kd.wtc.wtes.business.quota.engine.QuotaLineDefault;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.TieInitBillCalForQuota;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitException;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.init.TieInitCycleSetForQuota;
import kd.wtc.wtes.business.quota.init.TieInitDetailAddForQuota;
import kd.wtc.wtes.business.quota.init.TieInitDetailAdjustForQuota;
import kd.wtc.wtes.business.quota.init.TieInitQTPoolForQuota;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaRangerBuilder;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.quota.validator.AttQuotaFileValidator;
import kd.wtc.wtes.business.quota.validator.AttQuotaTypeCircleValidator;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.business.init.TieInitializerAccountPlan;
import kd.wtc.wtes.business.init.TieInitializerAttFile;
import kd.wtc.wtes.business.init.TieInitializerAttItemSpec;
import kd.wtc.wtes.business.init.TieInitializerAttPersonInfo;
import kd.wtc.wtes.business.init.TieInitializerRuleEngine;

/**
 * 作业 quota &lt;dataFile&gt; &lt;from&gt; &lt;to&gt;: 示例宿主充当平台的定额任务执行器. 由 QuotaRangerBuilder 选出可计算的考勤人,
 * 以初始化执行器加载参数, 每个考勤人运行一条 QuotaLineDefault, 然后按人员和定额类型打印生成、扣减和结转的额度,
 * 以及被排除的考勤人和原因.
 */
final class QuotaJob {

    /** 享有项的评估规则实体: 手工发放、过程调整、离职折算 */
    private static final List<String> MANUAL_RULES = Arrays.asList("wtte_quotadetailadd", "wtte_quotadetailmdfy", "wtp_qtturnoverconver");
    /**
     * Index i of MANUAL_STEPS names the step of the rule entity at index i of MANUAL_RULES, so
     * both lists must keep the same length and order.
     */
    private static final String[] MANUAL_STEPS = {"granted", "adjusted", "converted"};

    private QuotaJob() {
    }

    /**
     * args[0] and args[1] are the ends of the range, since main has removed the job name and data
     * file; a malformed date makes LocalDate.parse throw.
     */
    static void quota(String[] args) {
        if (args.length < 2) {
            System.out.println("usage: quota <dataFile> <from yyyy-MM-dd> <to yyyy-MM-dd>");
            return;
        }
        QuotaResult result = run(LocalDate.parse(args[0]), LocalDate.parse(args[1]));
        System.out.println("quota " + args[0] + " .. " + args[1] + ": " + result.lines.size() + " line(s)");
        // The four amounts print in the column order that add uses: generated, deducted, carried
        // over, carried at departure.
        result.amounts.forEach((key, amounts) -> System.out.println("  " + key + "  generated " + plain(amounts[0])
                + "  deducted " + plain(amounts[1]) + "  carried over " + plain(amounts[2]) + "  carried at departure " + plain(amounts[3])));
        // Only filled steps are printed, so a detail holding {8, null, 6} prints granted 8 and
        // converted 6.
        result.manualDetails.forEach((key, values) -> System.out.println("  " + key + IntStream.range(0, values.length)
                .filter(step -> values[step] != null).mapToObj(step -> "  " + MANUAL_STEPS[step] + " " + values[step]).collect(Collectors.joining())));
        result.quotaLines.forEach(line -> System.out.println("  quota line " + line));
        result.lines.forEach((personId, state) -> System.out.println("line person " + personId + ": " + state));
        result.excluded.forEach((personId, message) -> System.out.println("excluded person " + personId + ": " + message));
        result.messages.forEach(message -> System.out.println("message " + message));
    }

    /** 一次定额计算的结果: 人员/定额类型的生成、扣减、结转和离职结转量, 各计算线状态, 排除的考勤人和消息 */
    static final class QuotaResult {
        /**
         * TreeMap orders keys as strings, so person 10 sorts before person 9.
         */
        final Map<String, BigDecimal[]> amounts = new TreeMap<>();
        /**
         * lines keeps the order in which subjects ran. excluded holds ranger exclusions first and
         * failed lines after them, and a later put for the same person replaces the earlier
         * message.
         */
        final Map<Long, String> lines = new LinkedHashMap<>();
        final Map<Long, String> excluded = new LinkedHashMap<>();
        final List<String> messages = new ArrayList<>();
        /** 保存的额度明细(wtp_qtlinedetail) */
        final List<String> quotaLines = new ArrayList<>();
        /** 人员/手工发放明细的享有量: 发放、过程调整后、离职折算后(MANUAL_STEPS 的顺序) */
        final Map<String, String[]> manualDetails = new TreeMap<>();
    }

    static QuotaResult run(LocalDate from, LocalDate to) {
        QuotaResult result = new QuotaResult();
        // A file counts when its validity overlaps the range, meaning it starts on or before to
        // and ends on or after from.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,boid,attperson.id",
                new QFilter[] {new QFilter("bsed", "<=", WTCDateUtils.toDate(to)), new QFilter("bsled", ">=", WTCDateUtils.toDate(from))});
        // Every quota type is requested, with no filter.
        List<Long> qtTypeIds = Arrays.stream(new HRBaseServiceHelper("wtp_qttype").queryOriginalArray("id", new QFilter[0]))
                .map(type -> type.getLong("id")).collect(Collectors.toList());
        QuotaJobRequest request = new QuotaJobRequest(from, to, planId(from, to), attFiles, qtTypeIds);

        QuotaRangerBuilder rangerBuilder = new QuotaRangerBuilder();
        rangerBuilder.setQuotaRequest(request);
        // The excluded and included subjects are read only after check has run.
        rangerBuilder.check();
        for (AttPersonRange exclude : rangerBuilder.getAttExcludeSubject()) {
            // A person-level message is used when present; without one, the messages of that
            // person's files are joined with semicolons.
            result.excluded.put(exclude.getPersonId(), exclude.getMessage() != null ? exclude.getMessage()
                    : exclude.getAttFileInfoList().stream().map(AttFileInfo::getMessage).collect(Collectors.joining("; ")));
        }
        List<AttPersonRange> subjects = rangerBuilder.getAttSubjects();
        if (subjects.isEmpty()) {
            // With no subject to calculate, the exclusion message is recorded (as the text null if
            // there is none). The result then returns with no lines, amounts or saved rows.
            result.messages.add(String.valueOf(rangerBuilder.getExcludeMessage()));
            return result;
        }

        Map<String, Object> initParams = new HashMap<>(16);
        // The cache is tied to the request's version and reaches initializers and lines through
        // initParams under QT_RUN_TIME_CACHE; the same object is flushed after the loop.
        QuotaRunTimeCache runTimeCache = QuotaRunTimeCache.of(new HashMap<>(4), request.getVersion());
        initParams.put("QT_RUN_TIME_CACHE", runTimeCache);
        QuotaInitParamRequest initRequest = new QuotaInitParamRequest(subjects, from, to, request, initParams);
        // Initializers run in list order: five day-calculation initializers adapted by quota, then
        // the quota-specific cycle, bill, pool, detail-add and detail-adjust initializers. Their
        // messages are recorded before any line message.
        List<QuotaMessageStd> initMessages = QuotaInitParamLoader.load(Arrays.asList(quota(new TieInitializerAccountPlan()),
                quota(new TieInitializerAttItemSpec()), quota(new TieInitializerAttPersonInfo()), quota(new TieInitializerAttFile()),
                quota(new TieInitializerRuleEngine()), new TieInitCycleSetForQuota(), new TieInitBillCalForQuota(), new TieInitQTPoolForQuota(), new TieInitDetailAddForQuota(),
                new TieInitDetailAdjustForQuota()), initRequest);
        initMessages.forEach(message -> result.messages.add(message.getMsgLevel() + ": " + message.getMessage()));

        // One engine-variable map and one validator executor are shared by every line of the run.
        Map<String, Object> engineVariable = new HashMap<>(16);
        QuotaValidatorExecutor validatorExecutor = new QuotaValidatorExecutor(
                Arrays.asList(AttQuotaFileValidator.class, AttQuotaTypeCircleValidator.class));
        // The counter is held in an array so the id lambda can increment it. Starting from a clock
        // reading of 1000, the first id handed out is 1001 and the next is 1002, and counting
        // continues across all lines.
        long[] ids = {System.currentTimeMillis()};
        List<Long> savedBoIds = new ArrayList<>(4);
        for (AttPersonRange subject : subjects) {
            // A new line object is built for each subject, with its own exporter, router, node
            // wrapper and step factory.
            QuotaLineDefault<QuotaDataNode> line = new QuotaLineDefault<>();
            line.setQuotaRequest(request);
            line.setEngineVariable(engineVariable);
            line.setLineExporter(new LineExporter(result.messages));
            line.setDataPackageRouter(new QuotaDetailStoreRouter<>());
            line.setIdService(() -> ++ids[0]);
            line.setStepExecutorUnitFactory(new QuotaStepExecutorUnitFactory<>());
            line.setInitParams(initParams);
            line.setAttSubject(subject);
            line.setDataNodeWrapper(new QuotaDataNodeWrapper<>());
            line.setValidatorExecutor(validatorExecutor);
            line.run();
            // The state is followed by the exception text in parentheses when there is one.
            result.lines.put(subject.getPersonId(), line.getState() + (line.getExceptionStr() == null ? "" : " (" + line.getExceptionStr() + ")"));
            // Only files of successful lines are collected for saving; a failed subject is
            // recorded as excluded with its exception text, which may be null.
            if (line.getState() != QuotaState.SUCCESS) {
                result.excluded.put(subject.getPersonId(), line.getExceptionStr());
            } else {
                subject.getAttFileInfoList().forEach(fileInfo -> savedBoIds.add(fileInfo.getAttFileBaseBoId()));
            }
            // Files whose legality flag is false or unset are reported whatever the line's state.
            for (AttFileInfo fileInfo : subject.getAttFileInfoList()) {
                if (!Boolean.TRUE.equals(fileInfo.getLegal())) {
                    result.messages.add("person " + subject.getPersonId() + " file " + fileInfo.getAttFileBaseBoId() + " skipped: " + fileInfo.getMessage());
                }
            }
        }
        // 计算线结束后, 如执行器一样保存成功档案的额度明细
        runTimeCache.flushDb(savedBoIds);
        // Only line details of the files that were flushed are read back.
        for (DynamicObject row : new HRBaseServiceHelper("wtp_qtlinedetail").query("attfile,useenddate,genvalue,usablevalue,usedvalue",
                new QFilter[] {new QFilter("attfile", "in", savedBoIds)})) {
            result.quotaLines.add("file " + row.getLong("attfile") + " use until " + WTCDateUtils.date2Str(row.getDate("useenddate"), "yyyy-MM-dd")
                    + "  generated " + plain(row.getBigDecimal("genvalue")) + "  usable " + plain(row.getBigDecimal("usablevalue"))
                    + "  used " + plain(row.getBigDecimal("usedvalue")));
        }
        // All quota detail rows written under this request's version are summed per person and
        // quota type.
        for (DynamicObject row : new HRBaseServiceHelper("wtte_quotadetail").query("attperson,qttype,type,value",
                new QFilter[] {new QFilter("version", "=", request.getVersion())})) {
            add(result, row.getLong("attperson"), row.getLong("qttype"), row.getString("type"), row.getBigDecimal("value"));
        }
        // An enjoyment row from one of the three manual rule entities fills one slot of a
        // per-detail array, and rows from other rule entities are skipped. A second row for the
        // same detail and step overwrites the first.
        for (DynamicObject row : new HRBaseServiceHelper("wtte_quotadetail").query("attperson,bid,ruleentity,value", new QFilter[] {
                new QFilter("version", "=", request.getVersion()), new QFilter("type", "=", QuotaAttItemType.DURATION_ENJOYMENT.code)})) {
            int step = MANUAL_RULES.indexOf(row.getString("ruleentity"));
            if (step >= 0) {
                result.manualDetails.computeIfAbsent("person " + row.getLong("attperson") + "  manual detail " + row.getLong("bid"),
                        key -> new String[MANUAL_STEPS.length])[step] = plain(row.getBigDecimal("value"));
            }
        }
        return result;
    }

    /** 保存的定额明细按类型归入生成、扣减、结转或离职结转 */
    private static void add(QuotaResult result, long personId, long qtTypeId, String type, BigDecimal value) {
        // The list order matches the amount columns: the index of a type selects the column it is
        // added to.
        List<String> columns = Arrays.asList(QuotaAttItemType.STANDARD.code, QuotaAttItemType.USING.code,
                QuotaAttItemType.CARRYDOWN_DURATION.code, QuotaAttItemType.QUIT_DEPART.code);
        int column = columns.indexOf(type);
        // Types outside these four and null values are ignored, so no amount array is created for
        // them.
        if (column < 0 || value == null) {
            return;
        }
        // Two standard rows of 5 and 3 for one person and type end as generated 8, with the other
        // three columns still zero.
        BigDecimal[] amounts = result.amounts.computeIfAbsent("person " + personId + "  type " + qtTypeId,
                key -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
        amounts[column] = amounts[column].add(value);
    }

    private static String plain(BigDecimal value) {
        // 2.50 prints as 2.5 and 10 prints as 10 rather than 1E+1; a null value would throw.
        return value.stripTrailingZeros().toPlainString();
    }

    /** 日计算的参数初始化器用于定额计算: 定额初始化请求也是日计算的初始化入参 */
    private static QuotaParamInitializer quota(TieParamInitializer initializer) {
        // Lets a day-calculation initializer run in the quota loader: the category passes through
        // unchanged and init is translated.
        return new QuotaParamInitializer() {
            @Override
            public String category() {
                return initializer.category();
            }

            @Override
            public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
                InitParamResult result;
                try {
                    result = initializer.init(initRequest);
                } catch (Exception e) {
                    // Any exception is rethrown as a quota init exception that carries only its
                    // message.
                    throw new QuotaParamInitException(e.getMessage());
                }
                // A result with parameters becomes success. Otherwise the person range is excluded
                // with a WARNING whose text is the result's message, or null when it has none.
                return result.hasParams() ? QuotaInitParamResult.success(result.getInitData())
                        : QuotaInitParamResult.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, String.valueOf(result.getMessage())));
            }
        };
    }

    private static long planId(LocalDate from, LocalDate to) {
        // Only plans of account type Q whose validity overlaps the range qualify; with none the
        // plan id is 0.
        DynamicObject plan = new HRBaseServiceHelper("wtp_accountplan").queryOne("boid",
                new QFilter[] {new QFilter("accountType", "=", "Q"), new QFilter("bsed", "<=", WTCDateUtils.toDate(to)),
                        new QFilter("bsled", ">=", WTCDateUtils.toDate(from))});
        return plan == null ? 0L : plan.getLong("boid");
    }

    /** 计算线的导出器: 告警记为消息 */
    private static final class LineExporter implements IQuotaLineExporter {
        private final List<String> messages;

        LineExporter(List<String> messages) {
            this.messages = messages;
        }

        @Override
        public void alarm(QuotaMsgLevel msgLevel, String msg) {
            // Alarms go into the same list as the run's other messages, in the order they are
            // raised; the chain and state callbacks record nothing.
            messages.add(msgLevel + ": " + msg);
        }

        @Override
        public void errorOneChain(AttPersonRange attSubject) {
        }

        @Override
        public void finishOneChain(AttPersonRange attSubject) {
        }

        @Override
        public void stateChanged(QuotaState oldState, QuotaState newState) {
        }
    }

    /** 定额计算请求: 任务执行器分发给计算节点的子任务 */
    static final class QuotaJobRequest extends ExampleRequest implements QuotaRequestStd {
        private final List<Long> qtTypeIds;

        QuotaJobRequest(LocalDate startDate, LocalDate endDate, long planId, DynamicObject[] attFiles, List<Long> qtTypeIds) {
            // Quota requests use prefix QT and task id 2.
            super("QT", 2L, startDate, endDate, planId, attFiles);
            this.qtTypeIds = qtTypeIds;
        }

        @Override
        public List<Long> getRegQtTypeIds() {
            return qtTypeIds;
        }

        @Override
        public List<Long> getDyQtTypeIds() {
            // No dynamic quota types are requested; each call returns a new empty list.
            return new ArrayList<>(0);
        }

        @Override
        public long getTiePlanId() {
            // The plan id chosen by planId is exposed as the tie plan id.
            return planId();
        }
    }
}
