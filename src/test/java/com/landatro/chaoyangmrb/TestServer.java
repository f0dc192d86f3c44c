package com.landatro.chaoyangmrb;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.User;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: the stub backend in-process (a fresh one per test), its address in the app's setting,
 * and waiting for replies on the paused main looper.
 */
public final class TestServer {

    private static StubServer server;
    private static String address;

    private TestServer() {
    }

    /**
     * Call from each test's setup: starts a server with the seeded state (the last one stops), writes its
     * address into the app's setting, and clears the app's process-wide singletons as a fresh start would
     * (each test has a new Application; they would keep the first one's context, database and token).
     */
    public static StubServer start() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new StubServer("stubs/server/seed.json");
        address = "http://127.0.0.1:" + server.start(0) + StubServer.BASE;
        ReflectionHelpers.setStaticField(DictUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(DbService.class, "instance", null);
        ReflectionHelpers.setStaticField(DbService.class, "appContext", null);
        ReflectionHelpers.setStaticField(MainApplication.class, "daoSession", null);
        ReflectionHelpers.setStaticField(CacheUtils.class, "token", null);
        ReflectionHelpers.setStaticField(CacheUtils.class, "tmpAttentions", null);
        ReflectionHelpers.setStaticField(CacheUtils.class, "tmpNeedShowAttentions", null);
        ReflectionHelpers.setStaticField(MainApplication.class, "currentUser", null);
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

    /** The seeded account's mobile and password (README). */
    public static final String MOBILE = "13800138000", PASSWORD = "123456";

    /**
     * Leaves the app as a login of the seeded account does: the user with a new ticket, a token, and the
     * member list from /app/user/getAttentions in the cache (the shown member is the current one).
     */
    public static User signIn() throws IOException {
        JSONObject data;
        synchronized (server.accounts) {
            data = server.accounts.signIn(server.accounts.byMobile(MOBILE));
        }
        User user = JSON.parseObject(data.toJSONString(), User.class);
        MainApplication.saveUser(user);
        CacheUtils.setToken(server.newToken());
        String url = address + "/app/user/getAttentions?token=" + CacheUtils.getToken() + "&userId=" + user.getUserId();
        try (InputStream in = new URL(url).openStream()) {
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            String content = JSON.parseObject(JSON.parseObject(reply).getString("data")).getString("content");
            CacheUtils.saveAttentions(RuntimeEnvironment.getApplication(),
                    new ArrayList<>(JSON.parseArray(content, Attention.class)));
        }
        return user;
    }

    /**
     * The server's next reply on the path (as registered, e.g. "/app/message/p_list##1.0.5") is an error page
     * instead of JSON, as from a failing server; the replies after it are the path's own again.
     */
    public static void failOnce(String path) {
        StubServer.Handler own = ReflectionHelpers.<Map<String, StubServer.Handler>>getField(server, "paths").get(path);
        AtomicBoolean failed = new AtomicBoolean();
        server.on(path, call -> failed.getAndSet(true) ? own.handle(call)
                : new StubServer.Raw("text/html", "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
    }
}
