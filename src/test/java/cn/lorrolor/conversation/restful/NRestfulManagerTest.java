/*
 * Robolectric tests of NRestfulManager against the local ChatServer and its seed data. The SDK is
 * initialized before each test. Some tests temporarily swap SDKCoreManager's shared servers map,
 * token or ntid, or point servers at a MockWebServer. They restore the old values so later tests
 * see the seeded setup.
 */
package cn.lorrolor.conversation.restful;

import static org.junit.Assert.*;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.conversation.restful.templateid.TemplateIdInfo;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.*;
import chatserver.ChatServer;
import java.net.InetAddress;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NRestfulManagerTest {
    /**
     * Template ids are T plus a number, and converids add "_1".
     */
    static final String SITE = "YOUR_SITE_ID", T = SITE + "_template_";
    NRestfulManager rm = NRestfulManager.getInstance();
    SDKCoreManager core = SDKCoreManager.getInstance();
    ChatServer server;

    @Before
    public void init() throws Exception {
        server = ChatServer.start();
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), SITE);
    }

    /** 2 in the seed; other tests may open more, without messages. */
    int convsOfU1001() {
        int n = 0;
        for (Object c : server.data.getJSONArray("conversations")) {
            // Compared as a plain map entry, so any conversation whose customerid is u1001 counts.
            n += "u1001".equals(((Map<?, ?>) c).get("customerid")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void conversationListIsTheUsersNewestFirst() throws Exception {
        JSONArray a = rm.getCoversationListByUserid(SITE, "u1001");
        assertEquals(convsOfU1001(), a.length());
        // Newest first, so the 1002 conversation comes before the 1001 one.
        assertEquals(T + "1002_1", a.getJSONObject(0).getString("converid"));
        assertEquals(T + "1001_1", a.getJSONObject(1).getString("converid"));
    }

    @Test
    public void historySavesNewMessagesOnce_byConverIdReturnsOnlyTheOpenTemplates() {
        GlobalUtil g = GlobalUtilFactory.getGlobalUtil();
        // Only messages whose template matches this open template are returned.
        g.templateId = T + "1001";
        // The first call saves and returns the three new messages, and isLoadHistory stays false.
        // The second call finds them already saved, returns none and sets isLoadHistory to true.
        assertEquals(3, rm.getHistoryMsgByConverId(SITE, T + "1001_1", 1, 10, 0).size());
        assertFalse(g.isLoadHistory);
        assertEquals(0, rm.getHistoryMsgByConverId(SITE, T + "1001_1", 1, 10, 0).size());
        assertTrue(g.isLoadHistory);
        // another template's: saved, not returned
        assertEquals(0, rm.getHistoryMsgByConverId(SITE, T + "1002_1", 1, 10, 0).size());
        g.templateId = "";
        // The lowercase-d variant, with no open template: 1002_1 was already saved by the line
        // above, so it returns 0. 9999_1 returns 2 the first time and 0 once they are saved.
        assertEquals(0, rm.getHistoryMsgByConverid(SITE, T + "1002_1", 1, 10, 0).size());
        assertEquals(2, rm.getHistoryMsgByConverid(SITE, T + "9999_1", 1, 10, 0).size());
        assertEquals(0, rm.getHistoryMsgByConverid(SITE, T + "9999_1", 1, 10, 0).size());
    }

    @Test
    public void templatesAndConversationsFromTheServer_nullWithoutServers() {
        List<TemplateIdInfo> list = rm.getTemplateInfoList();
        // Three templates in the server's order, with index 1 checked by name.
        assertEquals(3, list.size());
        assertEquals("售前咨询", list.get(1).name);
        Map<String, String> saved = core.servers;
        // With no servers map, each of the three calls returns null instead of failing. The
        // finally puts the map back.
        core.servers = null;
        try {
            assertNull(rm.getTemplateInfoList());
            assertNull(rm.getCoversationListByUserid(SITE, "u1001"));
            assertNull(rm.getHistoryMsgByConverId(SITE, T + "1001_1", 1, 10, 0));
        } finally {
            core.servers = saved;
        }
    }

    @Test
    public void nearestCustomersAnswerGoesToTheCallback() throws Exception {
        String saved = core.ntid;
        core.ntid = "kf_01";
        String[] got = new String[1];
        // got[0] is read right after the call, so the test relies on the callback having run by
        // the time getNearestCustomers returns.
        rm.getNearestCustomers(10, 1, r -> got[0] = r);
        core.ntid = saved;
        JSONArray data = new JSONObject(got[0]).getJSONArray("data");
        assertEquals(2, data.length());
        // Newest first: u2002 comes before u1001.
        assertEquals("u2002", data.getJSONObject(0).getString("customerid"));
        assertEquals("u1001", data.getJSONObject(1).getString("customerid"));
    }

    @Test
    public void historyAndNearestRequestsCarryTheToken() throws Exception {
        MockWebServer mock = new MockWebServer();
        for (int i = 0; i < 3; i++) {
            // One canned "[]" per request. Both server keys point at the mock, so all three
            // requests land there.
            mock.enqueue(new MockResponse().setBody("[]"));
        }
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        Map<String, String> saved = core.servers;
        String token = core.token;
        core.servers = new HashMap<>();
        core.servers.put("waiterServer", "http://127.0.0.1:" + mock.getPort());
        core.servers.put("nCrocodileServer", "http://127.0.0.1:" + mock.getPort());
        core.token = "tk-1";
        try {
            rm.getHistoryMsgByConverId(SITE, T + "1001_1", 1, 10, 0);
            rm.getHistoryMsgByConverid(SITE, T + "1001_1", 1, 10, 0);
            rm.getNearestCustomers(10, 1, r -> { });
            for (int i = 0; i < 3; i++) {
                // The token travels as the "action" query parameter on all three requests.
                assertEquals("tk-1", mock.takeRequest().getRequestUrl().queryParameter("action"));
            }
        } finally {
            core.servers = saved;
            core.token = token;
            mock.shutdown();
        }
    }

    @Test
    public void summaryTimeIsTheServersCount_1WhenZeroErrorOrUnreachable() throws Exception {
        // summaryTime equals u1001's conversation count. An unknown user gets 1 rather than 0.
        assertEquals(convsOfU1001(), rm.getSummaryTime("u1001"));
        assertEquals(1, rm.getSummaryTime("nobody"));
        MockWebServer mock = new MockWebServer();
        // HTTP 500 with a body that says 5 still gives 1, so the status code decides before the
        // body is read.
        mock.enqueue(new MockResponse().setResponseCode(500).setBody("{code:200,data:{summaryTime:5}}"));
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        Map<String, String> saved = core.servers;
        // A copy, so the other server entries stay in place while only nCrocodileServer is
        // redirected.
        core.servers = new HashMap<>(saved);
        core.servers.put("nCrocodileServer", "http://127.0.0.1:" + mock.getPort());
        try {
            assertEquals(1, rm.getSummaryTime("u1001"));
            mock.shutdown();
            // With the mock shut down the server cannot be reached, and the result is 1 again.
            assertEquals(1, rm.getSummaryTime("u1001"));
        } finally {
            core.servers = saved;
            mock.shutdown();
        }
    }
}
