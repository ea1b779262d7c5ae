/*
 * Before each test, the base class points the app's "ora.server" system property at the shared
 * server and initialises NetworkInstance. After each test, it stops Volley's request queue and
 * resets the app's static singletons by reflection. Its static helpers are what the subclasses
 * use: they create accounts, log in through EnterPasswordActivity and pump the main looper until a
 * condition holds. They also open started activities, read or answer the latest dialog, type and
 * click by view id, and bind list rows to read their visible texts. Nearly every helper ends by
 * calling waitFor, because the app's replies are only handled when the main looper runs.
 */
package com.caltara.ora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.caltara.ora.link.OraBluetoothManager;
import com.caltara.ora.login.EnterPasswordActivity;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.network.NetworkInstance;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.server.CompanionServer;
import com.caltara.ora.utils.SharedPrefs;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the Robolectric tests: one companion server stand-in for the run, the app's
 * server setting pointed at it, and the app's process-wide singletons dropped after each test, as a
 * new process would have them.
 */
public abstract class OraTestSupport {

    /**
     * Created once while null and kept for the whole run, so accounts pile up across tests and
     * each account gets a random phone number.
     */
    protected static CompanionServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new CompanionServer();
        }
        // Set before NetworkInstance.init in every test, so the init call for that test sees the
        // current server URL.
        System.setProperty("ora.server", server.getUrl());
        NetworkInstance.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void dropSingletons() throws Exception {
        // The queue is emptied and stopped before the manager is dropped, so that requests from a
        // finished test cannot deliver replies into the next one.
        Object networkManager = getStatic(NetworkManager.class, "instance");
        if (networkManager != null) {
            Field queue = NetworkManager.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(networkManager)).cancelAll(request -> true);
            ((RequestQueue) queue.get(networkManager)).stop();
        }
        // Each field is found by its exact name, so renaming any of them in the app makes this
        // reset throw NoSuchFieldException.
        setStatic(User.class, "user", null);
        setStatic(SharedPrefs.class, "instance", null);
        setStatic(NetworkManager.class, "instance", null);
        setStatic(OraLinks.class, "instance", null);
        setStatic(OraApplication.OraActivityLifecycleCallbacks.class, "visibleActivityCount", 0);
        ((Map<?, ?>) getStatic(Class.forName("io.realm.Realm"), "STORES")).clear();
        OraBluetoothManager.resetManager();
        // Each entry is "Class.field". Splitting at the dot gives a class in the receivers package
        // and one of its static lists, which is then cleared.
        for (String receiver : new String[]{"UnconnectedBroadcastReceiver.disconnectedLinks",
                "UnconfiguredBroadcastReceiver.unconfiguredLinks", "LowBatteryBroadcastReceiver.warningLinks"}) {
            String[] parts = receiver.split("\\.");
            ((List<?>) getStatic(Class.forName("com.caltara.ora.link.communication.receivers." + parts[0]), parts[1])).clear();
        }
        RxJavaPlugins.reset();
    }

    protected static CompanionServer.Account newAccount(String name) {
        // The random part is zero-padded to seven digits in the range 0 to 9,999,999; for example,
        // 42 becomes "+15550000042".
        return server.createAccount(name, "+1555" + String.format("%07d", (int) (Math.random() * 10_000_000)), null, "pw");
    }

    /** Logs the account in through the app's password screen, as a user would. */
    protected static void logIn(CompanionServer.Account account) {
        // The phone number comes in as an intent extra, so only the password has to be typed.
        ActivityController<EnterPasswordActivity> controller = Robolectric.buildActivity(EnterPasswordActivity.class,
                new Intent().putExtra(EnterPasswordActivity.EXTRA_PHONE_NUMBER, account.phoneNumber)).setup();
        EnterPasswordActivity screen = controller.get();
        type(screen, R.id.aep_et_password, account.password);
        click(screen, R.id.aep_b_login);
        // Login counts as done once the User singleton holds this account's id. After that the
        // screen is paused, stopped and destroyed.
        waitFor(() -> account.id.equals(User.getUser().getId()));
        controller.pause().stop().destroy();
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver addresses a static field. setAccessible lets private fields be read and
        // written.
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds, letting the
     * simulated clock follow the real one so that delayed messages come due.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each round idles the looper for 10 ms of simulated
        // time, checks the condition, then sleeps 10 ms of real time so background replies can
        // arrive. A condition that is already true returns after one round.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts what the last activity started, as the system would, and returns it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The activity's own queue is checked first, then the application's, for screens that are
        // started from the application context.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The expected activity is built and set up with the same intent, as the system would
        // start it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The intent with which the activity started the expected one for a result. */
    protected static Intent startedForResult(Activity from, Class<?> expected) {
        // Pops started-for-result intents until one targets the expected class. Intents that do
        // not match are discarded, not left queued.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(expected.getName())) {
                return started.intent;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " was not started for a result");
    }

    /** The texts the last shown dialog shows, or an empty list when none is showing. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so polling on this list stops matching
        // once the dialog closes.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Presses a button of the last shown dialog. */
    protected static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The press is followed by one looper round, so the button's listener effects are handled
        // before the caller continues.
        waitFor(() -> true);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A row of the list as its adapter binds it, whether or not it is on screen. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        // A new holder is created and bound on each call, so the returned view is not the one on
        // screen and is detached from the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree. Empty text views are skipped, and the
        // remaining texts come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
