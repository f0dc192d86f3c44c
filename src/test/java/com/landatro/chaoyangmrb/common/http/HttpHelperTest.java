/*
 * Checks that HttpHelper.serparateUrlAndVersion takes a URL built by UrlWrapper and returns two
 * strings: the URL with its ##x.y.z## marker cut out, and the version found between the markers. A
 * URL with no marker comes back unchanged, with an empty version.
 */
package com.landatro.chaoyangmrb.common.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 接口版本：URL 中的 ##x.y.z## 被取出，作为 api-version 请求头的值
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @Test
    public void versionMarkerIsCutFromTheUrlIntoTheHeaderValue() {
        String url = UrlWrapper.getRequestUrl("/app/user/login##1.2.0##", new String[]{"mobile"},
                new String[]{"13812345678"});
        String[] urls = HttpHelper.serparateUrlAndVersion(url);
        // The expectation is the built URL with only the marker text replaced, so the check does
        // not depend on how UrlWrapper lays out the query string.
        assertEquals(url.replace("##1.2.0##", ""), urls[0]);
        assertEquals("1.2.0", urls[1]);

        String plain = UrlWrapper.getRequestUrl("/app/token", new String[0], new String[0]);
        urls = HttpHelper.serparateUrlAndVersion(plain);
        assertEquals(plain, urls[0]);
        assertEquals("", urls[1]);
    }
}
