/*
 * Robolectric test of NTransfer's transfer timeouts on a fresh singleton with a timeout of 1000
 * ms. Three beans are checked and one is cleared. After the main looper is advanced, the two left
 * are reported to the timeout listener and sent as associateoption requests. A later tick with
 * nothing pending leaves no task scheduled.
 */
package cn.lorrolor.transferandInvite.imp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.manager.SDKCoreManager;
import com.alibaba.fastjson.JSONObject;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NTransferTimeoutTest {

    static NTransferBean bean(String id, long send, long receive) {
        NTransferBean b = new NTransferBean();
        b.setConverId("c" + id);
        b.setTaskId("t" + id);
        b.setSendTransferTime(send);
        b.setReceiveTransferTime(receive);
        return b;
    }

    @Test
    public void expiredSendsOptionAndTellsListeners_clearedSendsNothing_timerStops() throws Exception {
        // NTransfer is a process singleton: start from a fresh one so no earlier test leaves a timer behind.
        Field f = NTransfer.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the static instance field so that getInstance builds a new one.
        f.set(null, null);
        MockWebServer server = new MockWebServer();
        // Two responses, one for each transfer expected to expire.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            Lorrolor.getInstance().initSDK(RuntimeEnvironment.getApplication(), "kf_9");
            SDKCoreManager.getInstance().getServer("test").put("waiterServer", "http://127.0.0.1:" + server.getPort());
            NTransfer transfer = NTransfer.getInstance();
            List<String> told = new ArrayList<>();
            transfer.addNTransferTimeoutListener(new NTransfer.NTransferTimeoutListener() {
                public void sendTransferTimeout(NTransferBean b) { told.add("send " + b.getTaskId()); }
                public void receiveTransferTimeout(NTransferBean b) { told.add("receive " + b.getTaskId()); }
            });
            transfer.setTransferTimeout(1000);
            // Times of 1 ms epoch are long past the 1000 ms timeout. Nothing is reported yet, so
            // the checks happen on timer ticks rather than inside checkTransferTimeout.
            transfer.checkTransferTimeout(bean("1", 1, 0));
            transfer.checkTransferTimeout(bean("2", 0, 1));
            transfer.checkTransferTimeout(bean("3", 1, 0));
            // Clearing by converid before any tick means t3 is never reported or sent.
            transfer.clearTransferTimeout("c3");
            assertTrue(told.isEmpty());

            // Runs every main-looper task due within three virtual seconds, including the timer's
            // ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Compared as sets because the order of the two reports is not fixed.
            assertEquals(new HashSet<>(Arrays.asList("send t1", "receive t2")), new HashSet<>(told));
            Set<String> sent = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
                assertEquals("/evs/kf_9/associateoption", req.getPath());
                JSONObject b = JSONObject.parseObject(req.getBody().readUtf8());
                sent.add(b.getString("converid") + " " + b.getString("taskid") + " " + b.get("option"));
            }
            // A send timeout is sent with option 1 and a receive timeout with option 3.
            assertEquals(new HashSet<>(Arrays.asList("c1 t1 1", "c2 t2 3")), sent);
            assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

            // 下一次计时发现已无待处理的转接，计时器停止
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Duration.ZERO means nothing is left scheduled on the main looper, so the timer
            // removed itself.
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        } finally {
            server.shutdown();
        }
    }
}
