/*
 * Tests the lifecycle that AbstractTieRunner.run drives, using a Runner subclass whose hooks and
 * stateChanged callback append to one shared events list and whose alarm appends to alarms. Each
 * test builds a Runner around a body lambda that doRun invokes, runs it, then checks the final
 * state and the exact event order. The expected lists fix both which transitions happen and where
 * each hook call falls between them, so changing the runner's order of hooks or transitions breaks
 * these comparisons.
 */
package kd.wtc.wtes.business.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractTieRunnerTest {

    /** Records each accepted state change, each alarm and the steps it went through; doRun does what the test says */
    private static class Runner extends AbstractTieRunner {
        /**
         * Filled in call order; the tests compare whole lists, so one extra or missing hook call
         * or transition fails them.
         */
        final List<String> events = new ArrayList<>();
        final List<String> alarms = new ArrayList<>();
        /**
         * Runs inside doRun after the "doRun" entry is recorded, so a body that throws, terminates
         * or interrupts acts after that entry.
         */
        private final Runnable body;

        Runner(Runnable body) {
            this.body = body;
        }

        @Override
        public TieRequest getTieRequest() {
            // Returned as null; these tests check only states, hook order and alarms.
            return null;
        }

        @Override
        protected void beforeDoRun() {
            events.add("beforeDoRun");
        }

        @Override
        protected void doRun() {
            events.add("doRun");
            body.run();
        }

        @Override
        protected void doRunAfter() {
            events.add("doRunAfter");
        }

        @Override
        protected void afterRun() {
            events.add("afterRun");
        }

        @Override
        protected String getRunnerTag() {
            return "test";
        }

        @Override
        protected void stateChanged(TieState oldState, TieState newState) {
            // Written as old>new, the form the expected lists use, e.g. NEW>INIT.
            events.add(oldState + ">" + newState);
        }

        @Override
        public void alarm(TieMsgLevel msgLevel, String msg) {
            // Level comes first so the failure test can check the "ERROR " prefix.
            alarms.add(msgLevel + " " + msg);
        }
    }

    @Test
    void runGoesThroughInitRunningToSuccessAndAfterRun() {
        Runner runner = new Runner(() -> { });
        runner.run();
        assertEquals(TieState.SUCCESS, runner.getState());
        // A normal run has two transitions before any hook, and SUCCESS is set before afterRun, so
        // afterRun already sees the final state.
        assertEquals(Arrays.asList("NEW>INIT", "INIT>RUNNING", "beforeDoRun", "doRun", "doRunAfter", "RUNNING>SUCCESS", "afterRun"),
                runner.events);
        assertEquals(0, runner.alarms.size());
    }

    /** terminate only marks TERMINATING; the next checkpoint (here the SUCCESS one) ends the run TERMINATED */
    @Test
    void terminateIsTakenAtTheNextCheckpoint() {
        // A one-element array lets the body lambda reach the runner it is passed to, which isn't
        // assigned yet when the lambda is created.
        Runner[] self = new Runner[1];
        self[0] = new Runner(() -> self[0].terminate());
        self[0].run();
        assertEquals(TieState.TERMINATED, self[0].getState());
        assertEquals(Arrays.asList("NEW>INIT", "INIT>RUNNING", "beforeDoRun", "doRun", "RUNNING>TERMINATING", "doRunAfter",
                "TERMINATING>TERMINATED", "afterRun"), self[0].events);
        // Termination raises exactly one alarm; its level and text are not checked here.
        assertEquals(1, self[0].alarms.size());

        // Terminating before run skips INIT, RUNNING and all three run hooks, yet afterRun is
        // still called.
        Runner terminatedEarly = new Runner(() -> { });
        terminatedEarly.terminate();
        terminatedEarly.run();
        assertEquals(TieState.TERMINATED, terminatedEarly.getState());
        assertEquals(Arrays.asList("NEW>TERMINATING", "TERMINATING>TERMINATED", "afterRun"), terminatedEarly.events);
    }

    /** A thread interrupt passes through TERMINATING to TERMINATED */
    @Test
    void threadInterruptEndsTerminated() throws InterruptedException {
        Runner[] self = new Runner[1];
        // Unlike terminate, the interrupt is only noticed after doRunAfter, which is why
        // RUNNING>TERMINATING follows that hook in the expected list.
        self[0] = new Runner(() -> Thread.currentThread().interrupt());
        // Run on its own thread so the interrupt flag is set there and not on the JUnit thread.
        Thread thread = new Thread(self[0]);
        thread.start();
        thread.join();
        assertEquals(TieState.TERMINATED, self[0].getState());
        assertEquals(Arrays.asList("NEW>INIT", "INIT>RUNNING", "beforeDoRun", "doRun", "doRunAfter", "RUNNING>TERMINATING",
                "TERMINATING>TERMINATED", "afterRun"), self[0].events);
    }

    /** A failure ends the run in ERROR with an alarm; a done state no longer moves */
    @Test
    void failureEndsInErrorAndTheStateStaysThere() {
        Runner runner = new Runner(() -> {
            throw new IllegalStateException("broken");
        });
        runner.run();
        assertEquals(TieState.ERROR, runner.getState());
        // On failure doRunAfter is skipped while afterRun still runs.
        assertEquals(Arrays.asList("NEW>INIT", "INIT>RUNNING", "beforeDoRun", "doRun", "RUNNING>ERROR", "afterRun"), runner.events);
        assertEquals(1, runner.alarms.size());
        assertTrue(runner.alarms.get(0).startsWith("ERROR "));

        // Terminating after the run has ended changes nothing: the state stays ERROR and no
        // transition is added, so the list keeps six entries.
        runner.terminate();
        assertEquals(TieState.ERROR, runner.getState());
        assertEquals(6, runner.events.size());
    }
}
