/*
 * Checks that the AppCompat resource helpers and Guava's AbstractListeningExecutorService behave
 * as the app expects, using the context from the AppTest base. The resource tests load color state
 * lists and drawables through AppCompatResources twice: once at the running SDK level, and once
 * with Build.VERSION.SDK_INT forced to 22 and restored in a finally block. The executor tests
 * drive the base class's invokeAll, invokeAny and submit through DirectExecutor. Because
 * DirectExecutor runs every task synchronously on the test thread, results, failures and timeouts
 * are seen in call order without other threads.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;

import com.google.common.util.concurrent.AbstractListeningExecutorService;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class LibrariesTest extends AppTest {

    /**
     * State set holding only the negated enabled attribute, meaning a disabled view;
     * getColorForState matches it against the list's entries to read the disabled color.
     */
    private static final int[] DISABLED = { -android.R.attr.state_enabled };

    /** Runs each task at once on the calling thread. */
    private static final class DirectExecutor extends AbstractListeningExecutorService {
        /**
         * Read only by isShutdown and isTerminated.
         */
        private boolean shutdown;
        @Override public void execute(Runnable task) { task.run(); }
        @Override public void shutdown() { shutdown = true; }
        @Override public List<Runnable> shutdownNow() { shutdown = true; return List.of(); }
        @Override public boolean isShutdown() { return shutdown; }
        @Override public boolean isTerminated() { return shutdown; }
        /**
         * Returns true at once: execute finishes each task before returning, so no work can still
         * be pending.
         */
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    }

    /**
     * Asserts the dark-theme primary text colors: opaque white by default, and the same white with
     * alpha 0x4d (77 of 255, about 30%) when disabled.
     */
    private static void checkTextColors(ColorStateList list) {
        assertEquals(0xffffffff, list.getDefaultColor());
        assertEquals(0x4dffffff, list.getColorForState(DISABLED, 0));
    }

    @Test
    public void colorStateListAndDrawable() {
        checkTextColors(AppCompatResources.getColorStateList(context, android.support.v7.appcompat.R.color.abc_primary_text_material_dark));
        Drawable login = AppCompatResources.getDrawable(context, R.drawable.btn_login);
        // A positive intrinsic width shows the login button drawable was inflated with real
        // dimensions.
        assertTrue(login.getIntrinsicWidth() > 0);
        assertNotNull(AppCompatResources.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material));
    }

    @Test
    public void colorStateListBeforeApi23() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 22 sends AppCompatResources down its pre-API-23 path for color state
        // lists. The real value is saved first and restored in finally so other tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            int id = android.support.v7.appcompat.R.color.abc_secondary_text_material_dark;
            ColorStateList first = AppCompatResources.getColorStateList(context, id);
            // The same instance on a second lookup shows the inflated list is cached and reused.
            assertSame(first, AppCompatResources.getColorStateList(context, id));
            // Inflated by the bundled path: no fall-back to the framework was logged.
            assertTrue(ShadowLog.getLogsForTag("AppCompatResources").isEmpty());
            // The secondary text list must really be stateful: its disabled color differs from its
            // default.
            assertNotEquals(first.getDefaultColor(), first.getColorForState(DISABLED, 0));
            checkTextColors(AppCompatResources.getColorStateList(context, android.support.v7.appcompat.R.color.abc_primary_text_material_dark));
            // A plain color is no state list: it comes through ContextCompat as one color.
            ColorStateList plain = AppCompatResources.getColorStateList(context,
                    android.support.v7.appcompat.R.color.primary_text_default_material_dark);
            assertFalse(plain.isStateful());
            assertEquals(0xffffffff, plain.getDefaultColor());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void executorInvokeAndSubmit() throws Exception {
        DirectExecutor executor = new DirectExecutor();
        List<Callable<String>> tasks = Arrays.asList(() -> "a", () -> "b");
        List<Future<String>> all = executor.invokeAll(tasks);
        assertEquals("a", all.get(0).get());
        assertEquals("b", all.get(1).get());
        // invokeAny returns a successful result; with tasks run in order on the calling thread,
        // that is the first task's "a".
        assertEquals("a", executor.invokeAny(tasks));
        ListenableFuture<Integer> sum = executor.submit(() -> 1 + 2);
        assertEquals(Integer.valueOf(3), sum.get());
        AtomicInteger runs = new AtomicInteger();
        // submit(Runnable, result) yields the given result after running the task, and the plain
        // Runnable form below yields null. Each form increments runs once, so the count ends at 2.
        assertEquals("done", executor.submit(runs::incrementAndGet, "done").get());
        assertNull(executor.submit((Runnable) runs::incrementAndGet).get());
        assertEquals(2, runs.get());
    }

    @Test
    public void executorFailuresAndTimeouts() throws Exception {
        DirectExecutor executor = new DirectExecutor();
        Callable<String> fails = () -> { throw new IllegalStateException("no"); };
        // invokeAll does not throw for a failing task; the failure is kept in that task's future
        // and surfaces as ExecutionException on get.
        List<Future<String>> all = executor.invokeAll(Arrays.asList(fails, () -> "b"));
        try {
            all.get(0).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        assertEquals("b", all.get(1).get());
        // invokeAny skips the failing task and returns the next success, both with and without a
        // time limit.
        assertEquals("b", executor.invokeAny(Arrays.asList(fails, () -> "b")));
        assertEquals("b", executor.invokeAny(Arrays.asList(fails, () -> "b"), 1, TimeUnit.SECONDS));
        try {
            // When every task fails, invokeAny throws ExecutionException carrying the task's
            // IllegalStateException as its cause.
            executor.invokeAny(Arrays.asList(fails, fails));
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        // The budget runs out while the first task runs: the rest are cancelled, not run.
        AtomicInteger runs = new AtomicInteger();
        Callable<String> slow = () -> { Thread.sleep(100); runs.incrementAndGet(); return "slow"; };
        // Trace: the first task sleeps 100 ms against a 20 ms budget and still completes, since it
        // runs inline. When the deadline is next checked it has passed, so the second future is
        // cancelled and runs stays at 1.
        List<Future<String>> timed = executor.invokeAll(Arrays.asList(slow, slow), 20, TimeUnit.MILLISECONDS);
        assertEquals(2, timed.size());
        assertEquals("slow", timed.get(0).get());
        assertTrue(timed.get(1).isCancelled());
        assertEquals(1, runs.get());
        // A 5 s budget fits both tasks (about 200 ms in all), so both run and runs goes from 1 to
        // 3.
        assertEquals(2, executor.invokeAll(Arrays.asList(slow, slow), 5, TimeUnit.SECONDS).size());
        assertEquals(3, runs.get());
    }
}
