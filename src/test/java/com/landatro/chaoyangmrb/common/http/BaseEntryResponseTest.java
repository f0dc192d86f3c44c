/*
 * Tests how BaseEntryResponse handles server error codes when requests go through HttpHelper. The
 * server's calls list records each request's path, errCode and params in arrival order. An unknown
 * token must be renewed through /app/token and the request sent once more with the new token. A
 * renewal that is rejected again must end with a toast rather than another round. An unknown
 * errCode must show the server's errMsg as a toast.
 */
package com.landatro.chaoyangmrb.common.http;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseEntryResponseTest {

    private static final String UPDATE_INFO = "/app/dict/get_update_info";

    @Test
    public void unknownToken_renewedThroughTokenPath_requestRepeatedOnce() throws Exception {
        StubServer server = TestServer.start();
        // This is a token the server never issued, so the first request is rejected.
        CacheUtils.setToken("expired0token");

        // The dictionary sync is used as the request because it sets DB_SYNC_FLAG when done, which
        // gives the wait a condition to check.
        DictUtil.getInstance(RuntimeEnvironment.getApplication()).checkAndSyncDictData();
        assertTrue(TestServer.waitFor(() -> (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), Constant.DB_SYNC_FLAG, false), 10000));

        // Trace of the calls: call 0 is the update check, rejected with errCode 3; call 1 is the
        // token renewal; call 2 repeats the check with errCode 0. That gives 2 update-info calls
        // and 1 token call.
        assertEquals(3, server.calls.get(0).errCode);
        assertEquals("/app/token", server.calls.get(1).path);
        StubServer.Call repeated = server.calls.get(2);
        assertEquals(UPDATE_INFO, repeated.path);
        assertEquals(0, repeated.errCode);
        assertEquals(CacheUtils.getToken(), repeated.param("token"));
        assertNotEquals("expired0token", CacheUtils.getToken());
        assertEquals(2, server.count(UPDATE_INFO));
        assertEquals(1, server.count("/app/token"));
    }

    @Test
    public void noTokenFetchedYet_renewedRequestStillGoesOut() throws Exception {
        StubServer server = TestServer.start(); // no token cached: the start's /app/token had failed
        final AtomicBoolean succeeded = new AtomicBoolean();

        // No token is cached, so the same three-call sequence applies, and call 2 must carry the
        // token that the renewal cached.
        HttpHelper.get(UrlWrapper.getRequestUrl(UrlWrapper.DICT_UPDATE_INFO, new String[0], new String[0]), new BaseEntryResponse() {
            @Override
            public void success(BaseEntry baseEntry) {
                succeeded.set(true);
            }
        });
        assertTrue(TestServer.waitFor(succeeded::get, 5000));
        assertEquals(CacheUtils.getToken(), server.calls.get(2).param("token"));
    }

    @Test
    public void unknownErrCode_showsItsErrMsg() throws Exception {
        StubServer server = TestServer.start();
        CacheUtils.setToken(server.newToken());

        // The server does not register this path. Its reply's errMsg, which names the path, must
        // be shown as a toast.
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/no_such_path", new String[0], new String[0]), new BaseEntryResponse());
        assertTrue(TestServer.waitFor(() -> "没有这个接口：/app/no_such_path".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void tokenRejectedAgainAfterRenewal_stopsAfterOneRenewal() throws Exception {
        StubServer server = TestServer.start();
        server.tokenLifetime = 0; // every token is out of date at once
        CacheUtils.setToken(server.newToken());
        try {
            final AtomicBoolean succeeded = new AtomicBoolean();
            HttpHelper.get(UrlWrapper.getRequestUrl(UrlWrapper.DICT_UPDATE_INFO, new String[0], new String[0]), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry baseEntry) {
                    succeeded.set(true);
                }
            });
            // The renewed token is also out of date at once, so the repeated request fails as well
            // and ends in the toast.
            assertTrue(TestServer.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // This short wait must time out, which proves no fourth call follows the failed
            // repeat.
            assertFalse(TestServer.waitFor(() -> server.calls.size() > 3, 500));
            assertEquals(2, server.count(UPDATE_INFO));
            assertEquals(1, server.count("/app/token"));
            assertFalse(succeeded.get());
        } finally {
            // Restoring the default lifetime in finally keeps the server as it was, even when an
            // assertion fails.
            server.tokenLifetime = 2 * 60 * 60 * 1000L;
        }
    }
}
