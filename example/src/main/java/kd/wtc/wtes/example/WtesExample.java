/*
 * Entry point that publishes the data file as a system property and dispatches to one of four
 * jobs: daily and clear here, bill and quota in their own classes. daily builds a request and one
 * subject per person from the attendance files overlapping a range. It runs the serialized
 * day-calculation engine with a fixed initializer list, then reads back the stored day results,
 * period totals and period moves. clear first runs daily over the range covering all
 * stopped-attendance records, then clears the given files' history and prints what is left. Each
 * print helper queries by the business ids of the file rows it is given.
 */
package kd.wtc.wtes.example;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngineSerialized;
import kd.wtc.wtes.business.core.exporter.TieExporterStd;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.drouter.AttRecordRouter;
import kd.wtc.wtes.business.init.TieInitializerAccountPlan;
import kd.wtc.wtes.business.init.TieInitializerAttFile;
import kd.wtc.wtes.business.init.TieInitializerAttItemSpec;
import kd.wtc.wtes.business.init.TieInitializerAttPeriod;
import kd.wtc.wtes.business.init.TieInitializerAttPersonInfo;
import kd.wtc.wtes.business.init.TieInitializerAttRecordTrim;
import kd.wtc.wtes.business.init.TieInitializerConfigMix;
import kd.wtc.wtes.business.init.TieInitializerDateRange;
import kd.wtc.wtes.business.init.TieInitializerExtPlugin;
import kd.wtc.wtes.business.init.TieInitializerLogicCard;
import kd.wtc.wtes.business.init.TieInitializerBillTimeBucket;
import kd.wtc.wtes.business.init.TieInitializerLimitScope;
import kd.wtc.wtes.business.init.TieInitializerRoundRule;
import kd.wtc.wtes.business.init.TieInitializerRuleEngine;
import kd.wtc.wtes.business.init.TieInitializerRoster;
import kd.wtc.wtes.business.service.ClearAttHisDataService;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 示例宿主: 做平台任务执行器的那一部分, 在 JSON 数据文件上运行模块的作业.
 * 用法: WtesExample &lt;job&gt; &lt;dataFile&gt; [args...]; 作业 daily &lt;dataFile&gt; &lt;from&gt; &lt;to&gt; 为日计算.
 */
public class WtesExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: WtesExample <job> <dataFile> [args...]; jobs: daily <dataFile> <from yyyy-MM-dd> <to yyyy-MM-dd>; clear <dataFile> <attFileBoId>...; bill <dataFile> <billId>; quota <dataFile> <from yyyy-MM-dd> <to yyyy-MM-dd>");
            return;
        }
        // The data file path is set as wtes.data before any job runs, and the job receives the
        // remaining arguments without the job name and file, so daily d.json A B passes {A, B}.
        System.setProperty("wtes.data", args[1]);
        String[] jobArgs = Arrays.copyOfRange(args, 2, args.length);
        if ("daily".equals(args[0])) {
            daily(jobArgs);
        } else if ("clear".equals(args[0])) {
            clear(jobArgs);
        } else if ("bill".equals(args[0])) {
            BillJob.bill(jobArgs);
        } else if ("quota".equals(args[0])) {
            QuotaJob.quota(jobArgs);
        } else {
            System.out.println("unknown job: " + args[0]);
        }
    }

    /**
     * 日计算: 取日期范围内有效的考勤档案建立请求和计算对象, 以模块的初始化器、导出器和路由运行日计算引擎,
     * 然后打印保存下来的每天结果和导出器收到的消息
     */
    private static void daily(String[] args) {
        // A range needs both ends, and LocalDate.parse throws on a malformed date.
        if (args.length < 2) {
            System.out.println("usage: daily <dataFile> <from yyyy-MM-dd> <to yyyy-MM-dd>");
            return;
        }
        LocalDate from = LocalDate.parse(args[0]);
        LocalDate to = LocalDate.parse(args[1]);
        // Files whose validity overlaps the range are loaded together with their validity dates,
        // which attSubjects uses to narrow each person's range.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "id,boid,attperson.id,bsed,bsled", new QFilter[] {new QFilter("bsed", "<=", WTCDateUtils.toDate(to)),
                        new QFilter("bsled", ">=", WTCDateUtils.toDate(from))});
        if (attFiles.length == 0) {
            System.out.println("No attendance file is valid between " + from + " and " + to + ": nothing to calculate.");
            return;
        }
        List<AttSubject> attSubjects = attSubjects(attFiles, from, to);
        DailyRequest request = new DailyRequest(from, to, planId(from, to), attFiles);

        TieExporterStd exporter = new TieExporterStd();
        // The engine is given the request, subjects, exporter, initializers and router before run;
        // afterwards results come from the exporter and from stored rows.
        TieEngineSerialized<TieDataNodeStd> engine = new TieEngineSerialized<>();
        engine.setTieRequest(request);
        engine.setAttSubjects(attSubjects);
        engine.setExporter(exporter);
        // Initializers are handed over in this list order, from account plan through attendance
        // record trim.
        engine.setInitializers(Arrays.<TieParamInitializer>asList(new TieInitializerAccountPlan(), new TieInitializerAttItemSpec(),
                new TieInitializerAttPeriod(), new TieInitializerAttPersonInfo(), new TieInitializerDateRange(),
                new TieInitializerExtPlugin(), new TieInitializerAttFile(), new TieInitializerRoster(), new TieInitializerConfigMix(),
                new TieInitializerLogicCard(),
                new TieInitializerBillTimeBucket(),
                new TieInitializerLimitScope(),
                new TieInitializerRoundRule(),
                new TieInitializerRuleEngine(),
                new TieInitializerAttRecordTrim()));
        engine.setDataPackageRouter(new AttRecordRouter());
        engine.run();

        // The state is read after run returns; the printouts that follow query stored rows rather
        // than the engine.
        System.out.println("daily " + from + " .. " + to + ", version " + request.getVersion() + ": " + engine.getState());
        printStoredDays(attFiles, from, to);
        printPeriodTotals(attFiles);
        printPeriodMoves(attFiles);
        System.out.println("results: " + exporter.getResult());
        for (TieMessage message : exporter.getMessages()) {
            System.out.println("message " + message.getLevel() + ": " + message.getMessage());
        }
    }

    /**
     * 清除考勤档案的计算数据: 先在考勤状态记下的停止考勤日期范围内运行日计算, 再清除给定档案(领域id)停止考勤日起保存的
     * 日结果和期间合计, 然后按人员打印剩下的日结果和期间合计
     */
    private static void clear(String[] args) {
        if (args.length < 1) {
            System.out.println("usage: clear <dataFile> <attFileBoId>...");
            return;
        }
        // Each argument is one attendance file business id, and a non-numeric one makes
        // Long.valueOf throw.
        List<Long> attFileBoIds = Arrays.stream(args).map(Long::valueOf).collect(Collectors.toList());
        // Every attendance state row is read, not only those of the given files.
        DynamicObject[] states = new HRBaseServiceHelper("wtp_attstateinfo").queryOriginalArray("excstartdate,excenddate", new QFilter[0]);
        if (states.length == 0) {
            System.out.println("No attendance file has stopped attendance: nothing to clear.");
            return;
        }
        // The range runs from the earliest stop start to the latest stop end over all state rows;
        // get cannot fail here because the array is not empty.
        LocalDate from = Arrays.stream(states).map(state -> WTCDateUtils.toLocalDate(state.getDate("excstartdate"))).min(LocalDate::compareTo).get();
        LocalDate to = Arrays.stream(states).map(state -> WTCDateUtils.toLocalDate(state.getDate("excenddate"))).max(LocalDate::compareTo).get();
        // daily takes its own string arguments, so the range is passed as text. The calculation
        // covers every file valid in that range before anything is cleared.
        daily(new String[] {from.toString(), to.toString()});

        // The returned map holds the ids that were not cleared, each with a reason; an empty map
        // adds nothing to the printed line.
        Map<Long, String> notCleared = ClearAttHisDataService.getInstance().cleanHisData(attFileBoIds);
        System.out.println("clear " + attFileBoIds + (notCleared.isEmpty() ? "" : ", not cleared: " + notCleared));
        // All files are loaded with no filter, so the printouts show what remains for every
        // person, not only for the cleared files.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,boid,attperson.id", new QFilter[0]);
        printStoredDays(attFiles, from, to);
        printPeriodTotals(attFiles);
    }

    /** 打印保存的期间合计: 人员、期间、考勤项目、值 */
    private static void printPeriodTotals(DynamicObject[] attFiles) {
        // Business ids are de-duplicated because several file rows can share one.
        List<Long> attFileBoIds = Arrays.stream(attFiles).map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
        DynamicObject[] totals = new HRBaseServiceHelper("wtctd_atttotalbase").queryOriginalArray(
                "id,personid,perperiodbegindate,perperiodenddate", new QFilter[] {new QFilter("attfileid", "in", attFileBoIds)});
        // Totals are sorted by person id only, and one detail query is made per total row.
        Arrays.sort(totals, (left, right) -> Long.compare(left.getLong("personid"), right.getLong("personid")));
        System.out.println("period totals: " + totals.length);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        for (DynamicObject total : totals) {
            String period = WTCDateUtils.toLocalDate(total.getDate("perperiodbegindate")) + ".." + WTCDateUtils.toLocalDate(total.getDate("perperiodenddate"));
            for (DynamicObject detail : detailHelper.queryOriginalArray("attitemid,valuelong",
                    new QFilter[] {new QFilter("attmain", "=", total.getLong("id"))})) {
                System.out.println("  person " + total.getLong("personid") + "  " + period + "  item " + detail.getLong("attitemid")
                        + "  value " + detail.getBigDecimal("valuelong").stripTrailingZeros().toPlainString());
            }
        }
    }

    /** 打印期间汇总写下的期间移动/微调行(有时): 人员、期间、项目、调整前后的值 */
    private static void printPeriodMoves(DynamicObject[] attFiles) {
        List<Long> attFileBoIds = Arrays.stream(attFiles).map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
        DynamicObject[] moves = new HRBaseServiceHelper("wtte_periodmovedetail").queryOriginalArray(
                "personid,attPeriodId,adjusttype,attitemid,bemoveitemid,valuebefore,valueafter",
                new QFilter[] {new QFilter("attfilebase", "in", attFileBoIds)});
        // When no move rows exist, nothing is printed, not even a count.
        if (moves.length == 0) {
            return;
        }
        System.out.println("period moves/trims: " + moves.length);
        for (DynamicObject move : moves) {
            // Values are read through get, so they print as the text of the stored objects.
            System.out.println("  person " + move.getLong("personid") + "  period " + move.get("attPeriodId") + "  " + move.get("adjusttype")
                    + "  item " + move.get("attitemid") + " <- " + move.get("bemoveitemid")
                    + "  value " + move.get("valuebefore") + " -> " + move.get("valueafter"));
        }
    }

    /** 每个考勤人员一个计算对象: 日期范围取与其档案有效期的交集 */
    private static List<AttSubject> attSubjects(DynamicObject[] attFiles, LocalDate from, LocalDate to) {
        // LinkedHashMap keeps persons in the order their first file appears.
        Map<Long, List<DynamicObject>> byPerson = Arrays.stream(attFiles)
                .collect(Collectors.groupingBy(file -> file.getLong("attperson.id"), LinkedHashMap::new, Collectors.toList()));
        List<AttSubject> attSubjects = new ArrayList<>();
        byPerson.forEach((attPersonId, files) -> {
            // The start is the earliest file start if it falls after from, otherwise from; the end
            // is the latest file end if it falls before to, otherwise to. For a range of day 1 to
            // day 31, with files valid from day 10 to 15 and from day 16 to 40, the subject runs
            // from day 10 to day 31. Gaps between a person's files are not removed.
            LocalDate start = files.stream().map(file -> WTCDateUtils.toLocalDate(file.getDate("bsed")))
                    .min(LocalDate::compareTo).filter(date -> date.isAfter(from)).orElse(from);
            LocalDate end = files.stream().map(file -> WTCDateUtils.toLocalDate(file.getDate("bsled")))
                    .max(LocalDate::compareTo).filter(date -> date.isBefore(to)).orElse(to);
            AttSubject attSubject = new AttSubject(attPersonId, start, end);
            // All of the person's file business ids are attached to this one subject.
            files.forEach(file -> attSubject.addAttFileBo(file.getLong("boid")));
            attSubjects.add(attSubject);
        });
        return attSubjects;
    }

    /** 核算方案: 日期范围内有效的核算方案 */
    private static long planId(LocalDate from, LocalDate to) {
        // Unlike the quota job, this accepts a plan of any account type; with no overlapping plan
        // the id is 0.
        DynamicObject plan = new HRBaseServiceHelper("wtp_accountplan").queryOne("boid",
                new QFilter[] {new QFilter("bsed", "<=", WTCDateUtils.toDate(to)),
                        new QFilter("bsled", ">=", WTCDateUtils.toDate(from))});
        return plan == null ? 0L : plan.getLong("boid");
    }

    /** 打印保存的日结果: 人员、日期、考勤项目、值 */
    private static void printStoredDays(DynamicObject[] attFiles, LocalDate from, LocalDate to) {
        List<Long> attFileBoIds = Arrays.stream(attFiles).map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
        // Both owndate bounds are inclusive.
        QFilter[] baseFilters = {new QFilter("attfileid", "in", attFileBoIds),
                new QFilter("owndate", ">=", WTCDateUtils.toDate(from)), new QFilter("owndate", "<=", WTCDateUtils.toDate(to))};
        DynamicObject[] bases = new HRBaseServiceHelper("wtdtd_attrecordbase")
                .queryOriginalArray("id,personid,attfileid,owndate", baseFilters);
        // Rows are ordered by person id, then by date.
        Arrays.sort(bases, (left, right) -> {
            int byPerson = Long.compare(left.getLong("personid"), right.getLong("personid"));
            return byPerson != 0 ? byPerson : left.getDate("owndate").compareTo(right.getDate("owndate"));
        });
        System.out.println("stored days: " + bases.length);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        for (DynamicObject base : bases) {
            LocalDate ownDate = WTCDateUtils.toLocalDate(base.getDate("owndate"));
            DynamicObject[] details = detailHelper.queryOriginalArray("attitemid.number,attitemid.id,value,valuesecond",
                    new QFilter[] {new QFilter("attmain.id", "=", base.getLong("id"))});
            // A stored day with no detail rows still prints a line, so empty days stay visible.
            if (details.length == 0) {
                System.out.println("  person " + base.getLong("personid") + "  " + ownDate + "  (no attendance item)");
            }
            for (DynamicObject detail : details) {
                System.out.println("  person " + base.getLong("personid") + "  " + ownDate + "  " + detail.getString("attitemid.number")
                        + "(" + detail.getLong("attitemid.id") + ")  value " + detail.getBigDecimal("value").stripTrailingZeros().toPlainString()
                        + "  seconds " + detail.getBigDecimal("valuesecond").stripTrailingZeros().toPlainString());
            }
        }
    }

    /** 日计算请求: 任务执行器分发给计算节点的子任务 */
    private static class DailyRequest extends ExampleRequest implements TieRequest {
        /**
         * One plain subject is added per file row, so a person with two files appears twice.
         */
        private final List<AttPlainSubject> attPlainSubjects = new ArrayList<>();

        DailyRequest(LocalDate startDate, LocalDate endDate, long planId, DynamicObject[] attFiles) {
            // Daily requests use prefix EX and task id 1.
            super("EX", 1L, startDate, endDate, planId, attFiles);
            for (DynamicObject file : attFiles) {
                AttPlainSubject subject = new AttPlainSubject();
                subject.setAttPersonId(file.getLong("attperson.id"));
                subject.setAttFileBoid(file.getLong("boid"));
                attPlainSubjects.add(subject);
            }
        }

        @Override
        public long getPlanId() {
            return planId();
        }

        @Override
        public List<AttPlainSubject> getAttPlainSubjects() {
            // Callers get a read-only view; the list is filled only in the constructor.
            return Collections.unmodifiableList(attPlainSubjects);
        }
    }
}
