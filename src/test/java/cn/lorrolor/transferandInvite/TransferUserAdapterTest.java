/*
 * Robolectric test of TransferUserAdapter with a real Activity, the SDK site set to kf_9,
 * waiterServer pointed at a MockWebServer and a listener registered on the NTransfer singleton. It
 * fills a row, confirms a transfer and checks the associate request, the started chat activity and
 * the listener call. It then checks that cancel does nothing and that a null item clears a reused
 * row.
 */
package cn.lorrolor.transferandInvite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.transfer.UserBean;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNGeneralDialog;
import com.alibaba.fastjson.JSON;
import com.lorrolor.xnchatui.R;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferUserAdapterTest {

    @Test
    public void confirmSendsTransferOpensChatAndNotifies_cancelSendsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one canned response, because only the confirm should send a request, and the cancel
        // step expects none.
        server.enqueue(new MockResponse().setBody("{}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The site id kf_9 shows up in the request path /evs/kf_9/associate.
        Lorrolor.getInstance().initSDK(activity, "kf_9");
        SDKCoreManager.getInstance().getServer("test").put("waiterServer", "http://127.0.0.1:" + server.getPort());
        // The open conversation's id must appear in both the request body and the bean the
        // listener receives.
        GlobalUtilFactory.getGlobalUtil().converId = "kf_9_tpl_1";
        List<NTransferBean> told = new ArrayList<>();
        // Collects every notified bean. The finally removes it again because NTransfer outlives
        // this test.
        NTransfer.NTransferListener listener = told::add;
        NTransfer.getInstance().addTransferListener(listener);
        try {
            UserBean u1 = new UserBean(), u2 = new UserBean();
            // u2 has no userid and no status, only a name.
            u1.userid = "u1"; u1.showname = "张三"; u1.status = 1; u2.showname = "李四";
            TransferUserAdapter adapter = new TransferUserAdapter(activity, Arrays.asList(u1, u2));
            View row = adapter.getView(0, null, new FrameLayout(activity));
            assertEquals("张三", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
            // The int status is shown as its text.
            assertEquals("1", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

            row.findViewById(R.id.rl_user).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof XNGeneralDialog && dialog.isShowing());
            assertEquals("确定转接给张三吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // button1 is the OK button and button2 the cancel button, the ids set in
            // XNGeneralDialog.builder. Both dismiss the dialog.
            dialog.findViewById(android.R.id.button1).performClick();
            assertFalse(dialog.isShowing());
            // Waits up to five seconds, in case the request is sent off the main thread.
            RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/evs/kf_9/associate", req.getPath());
            String taskId = told.get(0).getTaskId();
            // Only the "android" prefix of the task id is fixed, so the expected body is built
            // with the id the listener received.
            assertTrue(taskId.startsWith("android"));
            // Both sides are parsed with fastjson, so key order does not matter. The body carries
            // cooptype 3 and one target of type 1.
            assertEquals(JSON.parseObject("{converid:'kf_9_tpl_1',taskid:'" + taskId + "',showname:'张三',cooptype:3,"
                    + "remark:'',targets:[{targetid:'u1',type:1}]}"), JSON.parseObject(req.getBody().readUtf8()));
            assertEquals("u1/kf_9_tpl_1", told.get(0).getTargetId() + "/" + told.get(0).getConverId());
            // Confirm also starts the chat window activity, identified by its intent action.
            assertEquals("com.sollania.mobile.chatwindow", shadowOf(activity).getNextStartedActivity().getAction());

            // 取消：不发请求、不打开窗口、不通知
            adapter.getView(1, row, null).findViewById(R.id.rl_user).performClick();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(android.R.id.button2).performClick();
            assertFalse(dialog.isShowing());
            // No request arrives within 500 ms, no activity starts and the listener still has only
            // one bean.
            assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(1, told.size());

            // 空项：回收的行清空，点击不弹框
            adapter.setData(Arrays.asList(u1, null));
            // Position 1 is now null. The reused row must be emptied and clicking it must not show
            // a dialog.
            adapter.getView(1, row, null).findViewById(R.id.rl_user).performClick();
            assertEquals("", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
            // The latest dialog is still the cancelled one, so no new dialog was made.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            NTransfer.getInstance().removeTransferListener(listener);
            server.shutdown();
        }
    }
}
