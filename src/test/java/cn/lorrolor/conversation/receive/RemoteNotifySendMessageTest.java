/*
 * Robolectric tests that feed packet JSON through RemoteNotifySendMessage.parseSendMessageJson
 * after each test has initialized the SDK. One test checks the stored message built for each
 * msgtype and the cases that give an empty string. The other sends a sequence of sequIds and
 * checks the change in the shared NStatisticsManager totals.
 */
package cn.lorrolor.conversation.receive;

import static org.junit.Assert.*;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.utils.base.*;
import com.lorrolor.statistics.NStatisticsManager;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotifySendMessageTest {
    GlobalUtil g;

    @Before
    public void init() {
        // initSDK must run first, because GlobalUtilFactory.getGlobalUtil is null before it.
        Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "YOUR_SITE_ID");
        g = GlobalUtilFactory.getGlobalUtil();
    }

    static String parse(String body, boolean history) throws Exception {
        // Wraps the fields in {body:{…}}. org.json accepts the unquoted keys and single-quoted
        // strings used here.
        return new RemoteNotifySendMessage(new JSONObject("{body:{" + body + "}}"), history).parseSendMessageJson();
    }

    /** The "message" of a live packet on tpl_a_3 (templateId tpl_a). */
    static JSONObject msg(int type, int sys, String fields) throws Exception {
        // The converid tpl_a_3 must give templateId tpl_a. The stored row carries the message
        // itself as a JSON string under "message".
        JSONObject db = new JSONObject(parse("messageid:'p',converid:'tpl_a_3',msgtype:" + type + ",sys:" + sys + "," + fields, false));
        assertEquals("tpl_a", db.getString("templateId"));
        return new JSONObject(db.getString("message"));
    }

    @Test
    public void eachTypeBuildsItsMessage_historyWithSysNot0NullOrNoBodyGiveEmpty() throws Exception {
        JSONObject m = msg(11, 0, "message:'hi',fromuser:{userid:'kf_01',type:1}");
        assertEquals("hi", m.getString("message"));
        assertEquals(1, m.getInt("sendstatus"));
        // The thumbnail path is picthumbdir plus only the file name, so 'a/b/p.png' gives p.png.
        assertEquals(g.picthumbdir + "p.png", msg(12, 0, "message:'a/b/p.png'").getString("picthumbpath"));
        assertEquals("http://h/v.amr", msg(13, 0, "message:'v.amr',url:'http://h/v.amr'").getString("url"));
        assertEquals(5, msg(14, 0, "url:'http://h/v.mp4',duration:5").getInt("duration"));
        assertEquals("http://h/c", msg(15, 0, "message:'card',url:'http://h/c'").getString("url"));
        // Files work the same way: 'd/f.pdf' gives filedir plus f.pdf.
        assertEquals(g.filedir + "f.pdf", msg(17, 0, "message:'d/f.pdf'").getString("filepath"));
        // msgtype 99 with sys 2 still keeps the text but has no sendstatus, unlike the type 11
        // message above.
        m = msg(99, 2, "message:'note'");
        assertEquals("note", m.getString("message"));
        assertFalse(m.has("sendstatus"));

        // A history packet with sys 1, a null packet and a packet without a body all give "".
        assertEquals("", parse("messageid:'h',converid:'tpl_a_3',msgtype:11,sys:1", true));
        assertEquals("", new RemoteNotifySendMessage(null, false).parseSendMessageJson());
        assertEquals("", new RemoteNotifySendMessage(new JSONObject(), false).parseSendMessageJson());
    }

    @Test
    public void sequIdsCountReceivedOutOfOrderDuplicateLostAndDelay() throws Exception {
        // seqMap is static, so the last seen sequId of seq_1 is cleared for this run.
        RemoteNotifySendMessage.seqMap.remove("seq_1");
        long[] d = new long[5];
        for (int i = 0; i < 5; i++) {
            // The totals are shared by the whole process, so each total is measured as a change:
            // minus before, plus after.
            d[i] = -total(4 + i);
        }
        // createat one second in the past gives each counted packet a delay of about 1000 ms,
        // which the 4000 ms floor relies on.
        long at = System.currentTimeMillis() - 1000;
        for (long seq : new long[]{10, 11, 13, 13, 12}) {
            parse("messageid:'s" + seq + "',converid:'seq_1',msgtype:11,sys:0,createat:" + at + ",sequId:" + seq, false);
        }
        for (int i = 0; i < 5; i++) {
            d[i] += total(4 + i);
        }
        // 10 stored; 11 in order; 13 out of order, 1 lost; 13 again out of order, duplicate, 1 lost; 12 out of order.
        assertArrayEquals(new long[]{5, 3, 1, 2}, Arrays.copyOf(d, 4));
        // d[4] is the change in type 8, the summed delay in milliseconds.
        assertTrue(d[4] >= 4000);
    }

    static long total(int type) {
        Long v = NStatisticsManager.getInstance().totals.get(type);
        // A type never recorded counts as 0.
        return v == null ? 0 : v;
    }
}
