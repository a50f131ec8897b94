package es.beltelor.juegoenvalores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import es.beltelor.juegoenvalores.activities.LoginActivity;
import es.beltelor.juegoenvalores.network.ApiClient;

/**
 * Runs the app against the stand-in server on 127.0.0.1: one server for the run, its data back to
 * the seed and the app's HTTP client built anew before each test, as when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    /**
     * Static, so one server serves every test in the run.
     */
    protected static BackendServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 takes a free port. Its URL is set in the property once, since the server
            // lasts for the whole run.
            server = new BackendServer(0);
            System.setProperty("juegoenvalores.base_url", server.baseUrl());
        }
        // Puts the data back to the seed, so users or passwords changed by one test are not seen
        // by the next.
        server.reset();
        // Nulls the static retrofit field of ApiClient by reflection so the next getClient builds
        // a new client. This depends on the field keeping that name.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    protected static JuegoEnValoresApp app() {
        return (JuegoEnValoresApp) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round runs callbacks due within 10 ms of looper time, then sleeps 10 ms so network
        // threads can answer. 400 rounds give about 4 s before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the server's answer");
    }

    /** Lets the main looper run a while, for answers that should change nothing. */
    protected static void settle() {
        // About 300 ms of real time, well inside waitFor's limit, so this always returns without
        // failing.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static final String SERVER_ERROR = "Error accediendo a los datos del servidor. Compruebe su conexión a"
            + " Internet y los permisos de red y vuelva a intentarlo";

    /** Does the action while the server answers with an HTTP error, and waits for the app to say so. */
    protected static void failing(Runnable action) {
        // Every request fails with HTTP 500 until failWith(0) below restores normal answers.
        server.failWith(500);
        // Clears earlier toasts, so an identical toast from a previous step cannot satisfy the
        // wait.
        ShadowToast.reset();
        action.run();
        waitForToast(SERVER_ERROR);
        server.failWith(0);
    }

    /** Like failing, for screens that only close their loading dialog when the server fails. */
    protected static void failingQuietly(Runnable action) {
        server.failWith(500);
        // The dialog shown before the action, so the wait needs a newer dialog that has already
        // closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != loading && !ShadowDialog.getLatestDialog().isShowing());
        server.failWith(0);
    }

    protected static void waitForToast(String text) {
        try {
            waitFor(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            // Puts the last toast shown into the timeout message.
            throw new AssertionError("latest toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view with that id as a user would. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the shown view with that text, as a user would. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        // performClick returns false when no click listener is set.
        if (!view.performClick()) fail("nothing handles a click on " + text);
    }

    private static View find(View view, String text) {
        // Depth-first, taking the first exact text match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row at that position of a list, as a user would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    protected static View row(ListView list, int position) {
        // Lays out the rows so getChildAt returns views. The child index equals the position only
        // while the list shows from its first row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity that the last call started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks which screen was started before building it from the same intent and its extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the last dialog shown with its positive button. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Covers both framework and AndroidX alert dialogs.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs whatever the button's click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen. */
    protected static void logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginUserEditText, username);
        type(login, R.id.loginPasswordEditText, password);
        click(login, "Entrar");
        // Blocks until the app marks the session open, or fails after the waitFor limit.
        waitFor(() -> app().loggedIn);
    }
}
