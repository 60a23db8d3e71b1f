/*
 * Test helpers shared by the Robolectric tests. up starts the local backend once, on the port
 * taken from the michofer.base_url system property, and hooks Connect's HTTP client. await pumps
 * the main looper until a condition holds. type, click, next and config drive and inspect the
 * screens, and user registers a fresh account through MiddleConnect and marks it logged in. All
 * state is static, so the server, the request list and the user counter are shared by every test
 * in the JVM.
 */
package com.norrono.michofer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrono.michofer.utils.Config;
import com.norrono.michofer.utils.Connect;
import com.norrono.michofer.utils.MiddleConnect;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the backend stand-in, waiting on the app, and a registered user. */
class Backstage {
    /**
     * Null while the backend is down; both up and down decide what to do from this field.
     */
    private static HttpServer server;
    private static int users;
    /**
     * A Vector is used because requests are added from whichever thread submits to the pool.
     * Entries are never removed, so every submitted task stays strongly reachable.
     */
    private static final List<Runnable> requests = new Vector<>();

    static void up() throws Exception {
        if (server == null) {
            server = Backend.start(URI.create(System.getProperty("michofer.base_url")).getPort());
            // The library's ResponderHandler holds the app's response handlers weakly, so one
            // that the host's frequent collections take before the main looper comes round loses
            // its callbacks: the app's requests are kept here, as a phone's prompt looper would.
            Field client = Connect.class.getDeclaredField("client");
            // client is static, which is why it is read with get(null); setAccessible lets the
            // reflective read succeed whatever the field's access level.
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0, 10, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>()) {
                @Override
                protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
                    requests.add(request);
                    return super.newTaskFor(request, value);
                }
            });
        }
    }

    /** Runs the check with the backend down, then starts an empty one. */
    static void down(Runnable check) throws Exception {
        // stop(0) closes the server at once, without waiting for exchanges that are still open.
        server.stop(0);
        server = null;
        try {
            check.run();
        } finally {
            // Restarting in finally means a failed check still leaves a running backend for the
            // tests that follow.
            up();
        }
    }

    /**
     * Runs the main looper, its clock too, until the condition holds, for at most ten seconds:
     * a pending layout pass holds the app's HTTP callbacks until its frame comes.
     */
    static void await(BooleanSupplier condition) {
        // Each round advances the looper clock by 50 ms and then sleeps 50 ms of real time, which
        // gives HTTP worker threads a chance to post their results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final assertion turns a timeout into a test failure, so the caller does not carry
        // on.
        assertTrue(condition.getAsBoolean());
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text stops counting
        // once another toast has followed it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity that the screen starts, once it starts one. */
    static Intent next(Activity activity) {
        // Peeking while waiting leaves the intent queued; the get call then pops it, so successive
        // calls to next return successive starts.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the listener posted to the main looper before the
        // caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Config config() {
        return new Config(RuntimeEnvironment.getApplication());
    }

    /** Registers a new user on the server, with the app's own call, and logs it in Config. */
    static String user(String password) throws Exception {
        up();
        // The counter and nanoTime together keep each email unique, both within one run and across
        // runs against the same backend.
        String email = "user" + (++users) + "." + System.nanoTime() + "@example.com";
        boolean[] done = {false};
        // The birth date 1990-5-3 is what My_dataTest later expects to read back as day 3, month 5
        // and year 1990.
        MiddleConnect.registry("Ana Pérez", "3001234567", "1990-5-3", email, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        // Only onSuccess sets done, so a failed registration makes await time out and fail.
        await(() -> done[0]);
        config().setEmail(email);
        config().setPassword(password);
        config().setLogin(true);
        return email;
    }
}
