/*
 * Sends four posts with NToolsHttpUitl.doPost to a local MockWebServer, then a fifth after the
 * server is shut down. The five queued responses are used up in call order, and the 307 takes two
 * of them. Each result is a map that holds the response body under "10" or an error text under
 * "20".
 */
package com.lorrolor.statistics;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NToolsHttpUitlTest {

    @Test
    public void jsonPostBodyUnder10_redirectFollowed_emptyBodyWithoutJson_errorStatusOrFailureUnder20() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + mock.getPort() + "/p";
        mock.enqueue(new MockResponse().setBody("ok"));
        // The second call gets this 307 and must follow its Location to read "there" from the next
        // queued response.
        mock.enqueue(new MockResponse().setResponseCode(307).setHeader("Location", url + "/moved"));
        mock.enqueue(new MockResponse().setBody("there"));
        mock.enqueue(new MockResponse().setBody("plain"));
        mock.enqueue(new MockResponse().setResponseCode(500).setBody("no"));
        Map<String, String> params = new HashMap<>();
        params.put("action", "json");
        params.put("param", "{\"a\":1}");
        try {
            assertEquals("ok", NToolsHttpUitl.getInstance().doPost(url, params, null).get("10"));
            RecordedRequest req = mock.takeRequest();
            // With action set to json, the param value is sent as the raw request body with a JSON
            // content type, not as form fields.
            assertEquals("{\"a\":1}", req.getBody().readUtf8());
            assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
            assertEquals("there", NToolsHttpUitl.getInstance().doPost(url, params, null).get("10"));
            // With null params the body "plain" is still returned under "10"; this call uses up
            // the fourth response.
            assertEquals("plain", NToolsHttpUitl.getInstance().doPost(url, null, null).get("10"));
            Map<String, String> err = NToolsHttpUitl.getInstance().doPost(url, params, null);
            // A 500 status leaves "10" empty and puts a text naming the status under "20".
            assertNull(err.get("10"));
            assertTrue(err.get("20").contains("500"));
            mock.shutdown();
            // Once the server is down the connection fails, and doPost reports that under "20"
            // rather than throwing.
            assertNotNull(NToolsHttpUitl.getInstance().doPost(url, params, null).get("20"));
        } finally {
            // The finally block shuts the server down even when an assertion fails first.
            mock.shutdown();
        }
    }
}
