/*
 * Base for the Api tests: before each test it starts a PlatformServer, sends HTTPS through it, and
 * builds a host Activity and an Api whose FbSdkListener callbacks are recorded into events. After
 * each test it stops the server. event and await poll the main looper so that answers queued there
 * get delivered.
 */
package com.telderex.fbsdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.PlatformServer;

/** An Api on an Activity, with region 0 reaching the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    /**
     * Copy-on-write, so that callbacks added from another thread don't disturb the test thread
     * reading the list.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected PlatformServer server;
    protected Activity activity;
    protected Api api;

    @Before
    public void startApi() throws Exception {
        server = new PlatformServer(0);
        // The JVM's default proxy selector reads these properties, so the app's HTTPS requests go
        // to the server's local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new Api(activity, "test-key", 0);
        api.setListener(recorder(events::add));
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    // hands on each callback as "name" or "name:argument"
    static FbSdkListener recorder(Consumer<String> sink) {
        return (FbSdkListener) Proxy.newProxyInstance(FbSdkListener.class.getClassLoader(), new Class<?>[]{FbSdkListener.class},
                (proxy, method, args) -> {
                    // Proxy passes null args for a method without parameters, such as
                    // onLogoutSuccess; the listener's methods have at most one, so args[0] is the
                    // whole argument, and returning null suits their void results.
                    sink.accept(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                });
    }

    // idles the main looper, where the answers arrive, until done (10 s at most)
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms; the final check fails the test if done never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * n counts from 1, so event(2) waits for two events and returns the second.
     */
    protected String event(int n) throws InterruptedException {
        await(() -> events.size() >= n);
        return events.get(n - 1);
    }
}
