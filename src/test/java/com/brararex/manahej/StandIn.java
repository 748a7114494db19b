package com.brararex.manahej;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.brararex.manahej.model.remote.ApiHelper;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Starts the stand-in server of stubs/ once and points Ion at it: every request keeps its path
 * and query and goes to 127.0.0.1 instead of the host the app names. Also clears the static
 * state that the app keeps between runs, so each test starts like a fresh install.
 */
public final class StandIn {

    private static StubServer server;

    /** Every URI the app asked Ion for, as the app named it. */
    public static final List<Uri> requested = Collections.synchronizedList(new ArrayList<Uri>());

    public static synchronized StubServer start() throws Exception {
        if (server == null) server = new StubServer(new File("stubs/data")).start();
        pointIonAt(server.getPort());
        server.getContactMessages().clear();
        requested.clear();
        ApiHelper.bookData = null;
        setStatic(Class.forName("com.brararex.manahej.model.database.DatabaseHandler"), "sInstance", null);
        ((Map<?, ?>) getStatic(MainActivity.class, "downloadingFiles")).clear();
        return server;
    }

    /** Sends every request Ion makes to this port of 127.0.0.1. */
    public static void pointIonAt(int port) {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setAsyncHttpRequestFactory(
                (uri, method, headers) -> {
                    requested.add(uri);
                    return new AsyncHttpRequest(uri.buildUpon().scheme("http").encodedAuthority("127.0.0.1:" + port).build(), method, headers);
                });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
