/*
 * Tests that a connectivity broadcast, sent while NetworkStateService exists, leads the app to
 * store its H5 addresses and sync its dictionaries. The test waits for the SYNC_H5 flag and a
 * non-zero hospital dictionary status. It then fetches the stored clause address and image address
 * from the server to check what each one serves.
 */
package com.landatro.chaoyangmrb.common.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.common.service.NetworkStateService;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeBroadCastTest {

    @Test
    public void connectivityChange_storesH5AddressesAndSyncsDictionaries() throws Exception {
        StubServer server = TestServer.start();
        final Context context = RuntimeEnvironment.getApplication();
        CacheUtils.setToken(server.newToken());
        // The service is only created, never started, and it is destroyed at the end of the test.
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class).create();

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait needs both results to hold together, the stored H5 flag and an updated hospital
        // dictionary status.
        assertTrue(TestServer.waitFor(() -> (Boolean) SPUtils.get(context, Constant.SYNC_H5, false)
                && CacheUtils.getDictUpdateStatus(context, DictType.HOSPITAL_DATA) != 0, 10000));

        String clause = (String) SPUtils.get(context, Constant.LAW_CLAUSE, "");
        // The stored address is fetched again to show it leads to a live page containing the
        // expected text.
        try (InputStream in = new URL(clause).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("服务条款"));
        }
        String ad = (String) SPUtils.get(context, Constant.ANDROID720, "");
        // The content type shows that the stored ad address serves a PNG image.
        assertEquals("image/png", new URL(ad).openConnection().getContentType());
        service.destroy();
    }
}
