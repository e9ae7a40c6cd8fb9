/*
 * Tests how TieEngineSerialized handles failures while it runs. Engines come from engine(), which
 * sets a dynamic-proxy TieRequest, the subjects, the shared TieExporterStd and a list of
 * initializers, each made by initializer() from a category and a lambda. Before each test the
 * wtes.data system property is pointed at a test resource and DataStore is cleared, so every run
 * reads the same data. One test covers initializer failures, thrown as undeclared and as declared
 * exceptions; the other covers a step error on one subject while the next subject still succeeds.
 */
package kd.wtc.wtes.business.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.TieExporterStd;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

class TieEngineSerializedTest {
    /**
     * Every subject covers this one day, and the proxy request returns it for any method returning
     * LocalDate.
     */
    private static final LocalDate DAY = LocalDate.of(2026, 12, 4);

    /**
     * One exporter per test instance; assertions read its results and messages after the engine
     * has run.
     */
    private final TieExporterStd exporter = new TieExporterStd();

    @BeforeEach
    void setUp() throws Exception {
        // The resource is resolved to a file-system path, since the property takes a path string.
        System.setProperty("wtes.data", Paths.get(getClass().getResource("/daily-two-days.json").toURI()).toString());
        // Removes rows saved by an earlier test so each run starts from the resource's data alone.
        DataStore.clear();
    }

    /** A step whose result is an error, as when the day's data can't be calculated */
    public static class FailingEvaluator implements TieEvaluatorStd {
        @Override
        public TieDataResultStd doEvaluate(TieContextStd context) {
            // Returns an error result instead of throwing, so the engine sees a failed step and
            // not an exception.
            return TieDataResultStd.error(new TieMessageStd(TieMsgLevel.ERROR, "no shift"));
        }

        @Override
        public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
            // The node list is ignored; both overloads give the same error.
            return doEvaluate(context);
        }
    }

    @Test
    void initializerFailureEndsTheRunWithParamInitErr() throws Exception {
        TieParamInitializer broken = initializer("BROKEN", () -> {
            throw new IllegalStateException("no roster table");
        });
        // A successful initializer ahead of the broken one does not keep the run from ending in
        // ERROR.
        TieEngineSerialized<TieDataNodeStd> engine = engine(Arrays.asList(initializer("OK", () -> InitParamResult.success("x")), broken),
                subject(501L, 1100L));
        engine.run();
        assertEquals(TieState.ERROR, engine.getState());
        // Since initialization failed, no subject is processed and the exporter holds no results.
        assertTrue(exporter.getResult().isEmpty(), "no line runs");

        // Calling loadInitParams directly shows that an undeclared exception is wrapped in a
        // TieException carrying PARAM_INIT_ERR, with the original exception as its cause.
        TieException error = assertThrows(TieException.class, () -> engine.loadInitParams(Collections.singletonList(broken),
                new InitParamRequest(null, DAY, DAY, engine.getTieRequest(), null)));
        assertSame(TieEngineErrorCodes.PARAM_INIT_ERR, error.getErrorCode());
        assertEquals("no roster table", error.getCause().getMessage());

        // a declared init failure only excludes that parameter, with a warning
        TieParamInitializer declared = initializer("DECLARED", () -> {
            throw new TieParamInitException("no period");
        });
        // The declared exception is not rethrown: the call returns normally, and with its only
        // initializer failed the result is empty.
        assertTrue(engine.loadInitParams(Collections.singletonList(declared), new InitParamRequest(null, DAY, DAY, engine.getTieRequest(), null))
                .isEmpty());
        // Only the latest message is checked, because the exporter still holds messages from the
        // failed run above.
        assertEquals(TieMsgLevel.WARNING, exporter.getMessages().get(exporter.getMessages().size() - 1).getLevel());
    }

    @Test
    void lineErrorReachesErrorOneLineAndTheNextLineStillRuns() {
        // One plan with one phase holding one non-time-sequence step, whose evaluator is given by
        // FailingEvaluator's class name.
        TieStepConfig step = TieStepConfig.withNonTimeSeq(1L, "S1").evaluatorName(FailingEvaluator.class.getName()).build();
        TiePhaseConfig phase = TiePhaseConfig.with().number("P1").executorProperties(Collections.singletonList(TimeSeqBo.ofNonTimeSeq(step)))
                .build();
        // Supplied through an initializer of category ACCOUNT_PLAN, the only initializer this
        // engine gets.
        AccountPlanData plan = AccountPlanData.of(Collections.singletonList(
                TieScheme.withNonTimeSeq(1L, "PLAN").phaseProperties(Collections.singletonList(phase)).build()));
        AttSubject failing = subject(501L, 1100L);
        // Subject 502 gets no att file, unlike the failing subject, which has file 1100.
        TieEngineSerialized<TieDataNodeStd> engine = engine(Collections.singletonList(initializer("ACCOUNT_PLAN", () -> InitParamResult.success(plan))),
                failing, new AttSubject(502L, DAY, DAY));
        engine.run();

        // Results come in subject order: 501 ends FAIL, and its error does not stop 502 from
        // reaching SUCCESS.
        assertEquals(Arrays.asList("501 FAIL", "502 SUCCESS"), exporter.getResult().stream()
                .map(result -> result.getAttPersonId() + " " + result.getTaskDetailState()).collect(Collectors.toList()));
        // The error date is keyed by the failing subject's first att file, here 1100, and equals
        // the day that failed.
        assertEquals(DAY, engine.getErrorDateMap().get(failing.getAttFileBos().get(0)));
    }

    /**
     * Like a supplier, but allowed to throw the checked TieParamInitException so tests can model a
     * declared failure.
     */
    private interface InitBody {
        InitParamResult init() throws TieParamInitException;
    }

    private static TieParamInitializer initializer(String category, InitBody body) {
        return new TieParamInitializer() {
            @Override
            public String category() {
                return category;
            }

            @Override
            public InitParamResult init(InitParam initRequest) throws TieParamInitException {
                // The InitParam is ignored; each call returns or throws whatever the body does.
                return body.init();
            }
        };
    }

    private static AttSubject subject(long attPersonId, long attFileBoid) {
        AttSubject subject = new AttSubject(attPersonId, DAY, DAY);
        // The att file id added here is the key later looked up in getErrorDateMap.
        subject.addAttFileBo(attFileBoid);
        return subject;
    }

    /** The engine as the host sets it up, on a test request (no clean-up of earlier results) */
    private TieEngineSerialized<TieDataNodeStd> engine(List<TieParamInitializer> initializers, AttSubject... subjects) {
        // Answers every TieRequest method by its return type: 0 for long and int, true for
        // boolean, T1 for String, the current time for LocalDateTime, DAY for LocalDate, and null
        // for anything else, including boxed and other object types.
        TieRequest request = (TieRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TieRequest.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : type == boolean.class ? (Object) true
                            : type == String.class ? "T1" : type == LocalDateTime.class ? LocalDateTime.now() : type == LocalDate.class ? DAY : null;
                });
        // Set up through setters in place of the host, then returned unstarted for the test to
        // run.
        TieEngineSerialized<TieDataNodeStd> engine = new TieEngineSerialized<>();
        engine.setTieRequest(request);
        engine.setAttSubjects(Arrays.asList(subjects));
        engine.setExporter(exporter);
        engine.setInitializers(initializers);
        return engine;
    }
}
