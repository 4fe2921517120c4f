package com.sellarel.jlimomapprototype;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sellarel.stubs.server.JLimoServer;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/**
 * Runs each test with the server replacement listening where the app's settings point (port 18080),
 * with fresh data.
 */
public abstract class AppTestSupport {
    protected JLimoServer server;

    @Before
    public void startServer() throws InterruptedException {
        // Another build on this machine may hold the port for a while: wait for it (up to 60 s).
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = JLimoServer.start(18080);
            } catch (java.io.UncheckedIOException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Runs the main looper until the condition holds (the service answers on the main thread). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
