package com.landatro.chaoyangmrb;

import android.os.Looper;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: the stub backend in-process (one per JVM), its address in the app's setting,
 * and waiting for replies on the paused main looper.
 */
public final class TestServer {

    private static StubServer server;
    private static String address;

    private TestServer() {
    }

    /**
     * Call from each test's setup: starts the server once, empties its call log, writes its address
     * into the app's setting, and clears the app's process-wide singletons as a fresh start would
     * (each test has a new Application; they would keep the first one's context, database and token).
     */
    public static StubServer start() throws IOException {
        if (server == null) {
            server = new StubServer("stubs/server/seed.json");
            address = "http://127.0.0.1:" + server.start(0) + StubServer.BASE;
        }
        server.calls.clear();
        ReflectionHelpers.setStaticField(DictUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(DbService.class, "instance", null);
        ReflectionHelpers.setStaticField(DbService.class, "appContext", null);
        ReflectionHelpers.setStaticField(MainApplication.class, "daoSession", null);
        ReflectionHelpers.setStaticField(CacheUtils.class, "token", null);
        SPUtils.put(RuntimeEnvironment.getApplication(), Constant.SERVER_URL, address);
        return server;
    }

    /** Idles the main looper until the condition holds or timeoutMs pass; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
