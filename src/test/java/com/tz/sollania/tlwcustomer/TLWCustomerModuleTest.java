/*
 * Calls the module's wakeCustomer and wakeMessagelist methods through the harness, as the host
 * would. It then checks the SDK singletons, the chat server's data and the screens the plugin
 * starts. Each call goes through call(), which invokes the module with parsed JSON, waits through
 * settle, and builds the first Activity started. The server mutates server.data as requests
 * arrive, so conversation() shows what the plugin actually sent, such as goodsid and erpparam.
 * Failures arrive in host.received as JSON objects carrying an "erro" field.
 */
package com.tz.sollania.tlwcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tz.sollania.tlwcustomer.xn.TemplateListActivity;

import host.HostHarness;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The plugin's jobs, called through the module as the host calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class TLWCustomerModuleTest extends HostHarness {

    /**
     * Only the first started Activity is returned, or null; any further started Activities stay
     * queued for openStarted.
     */
    private Activity call(String method, String json) throws Exception {
        host.call(module, method, JSON.parseObject(json));
        settle();
        return openStarted();
    }

    private JSONObject conversation(String customer, String template) {
        // Matches on both customerid and templateid and returns the first match, or null when the
        // plugin never created that conversation.
        for (Object o : server.data.getJSONArray("conversations")) {
            JSONObject c = (JSONObject) o;
            if (customer.equals(c.getString("customerid")) && template.equals(c.getString("templateid"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Treats the first child of the content frame as a TextView and reads its text as the screen's
     * title; a different first child throws ClassCastException.
     */
    private static String title(Activity chat) {
        return ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void appStartInitialisesTheSdk() {
        // host.start already ran the app start in startHost, so these lines only check what it
        // left behind: site id, thumbnail directory, server map, database helper, notify icon and
        // log lines.
        assertEquals("YOUR_SITE_ID", GlobalUtilFactory.siteId);
        assertTrue(new File(GlobalUtilFactory.getGlobalUtil().picthumbdir).isDirectory());
        assertNotNull(SDKCoreManager.getInstance().getServer("test").get("nCrocodileServer"));
        assertNotNull(NDbManger.getInstance().getNDBHelper());
        assertEquals(R.drawable.nt_logo, SDKCoreManager.getInstance().notifyIcon);
        assertTrue(ShadowLog.getLogsForTag("初始化").size() > 0);
    }

    @Test
    public void productLogsInAndOpensTheChatWithTheGoods() throws Exception {
        // fastjson accepts the single quotes and unquoted keys used in these literals; type 0
        // carries the goods under xnProductParm.
        Activity chat = call("wakeCustomer", "{type:'0',userId:'t100',userName:'赵六',templateId:'YOUR_SITE_ID_template_1001',"
                + "xnProductParm:{itemId:'G777',productUrl:'http://shop/item/G777'}}");
        assertTrue(Lorrolor.getInstance().hasLogin("t100", "赵六"));
        assertEquals("YOUR_SITE_ID_template_1001", title(chat));
        // goodsid is written to the server's conversation record by the conversation POST, so this
        // shows the itemId was forwarded.
        assertEquals("G777", conversation("t100", "YOUR_SITE_ID_template_1001").getString("goodsid"));
    }

    @Test
    public void shopAndOrderSendTheEncodedErpparam() throws Exception {
        // Type 1 passes xnShopOrderParam as an object with only shopId; type 2 passes it as a JSON
        // string with shopId and orderId.
        call("wakeCustomer", "{type:'1',userId:'t200',userName:'钱七',templateId:'YOUR_SITE_ID_template_1001',xnShopOrderParam:{shopId:'12'}}");
        call("wakeCustomer", "{type:'2',userId:'t200',userName:'钱七',templateId:'YOUR_SITE_ID_template_1002',"
                + "xnShopOrderParam:'{\"shopId\":\"12\",\"orderId\":\"A1\"}'}");
        // Percent-decoded, this is {"shopId":12,"orderId":"null"}: shopId arrives as a number and
        // the missing orderId as the text null.
        assertEquals("%7B%22shopId%22%3A12%2C%22orderId%22%3A%22null%22%7D",
                conversation("t200", "YOUR_SITE_ID_template_1001").getString("erpparam"));
        assertEquals("%7B%22shopId%22%3A12%2C%22orderId%22%3A%22A1%22%7D",
                conversation("t200", "YOUR_SITE_ID_template_1002").getString("erpparam"));
    }

    @Test
    public void otherTypeOpensTheFixedTemplate() throws Exception {
        // Type 7 ignores the templateId it is given; both the title and the server record show the
        // _9999 template instead.
        Activity chat = call("wakeCustomer", "{type:'7',userId:'t300',userName:'孙八',templateId:'YOUR_SITE_ID_template_1001'}");
        assertEquals("YOUR_SITE_ID_template_9999", title(chat));
        assertNotNull(conversation("t300", "YOUR_SITE_ID_template_9999"));
    }

    @Test
    public void errorsReachTheCallbackAndLoginHappensOnce() throws Exception {
        // An empty userName fails the call before any login, and the message arrives as the first
        // callback payload.
        call("wakeCustomer", "{type:'0',userId:'t400',userName:'',templateId:'YOUR_SITE_ID_template_1001'}");
        assertEquals("userId或userName不能为空", ((JSONObject) host.received.get(0)).getString("erro"));

        // The test writes into the map getServer returned, pointing waiterServer at a server that
        // answers 400, so the login inside wakeMessagelist fails; the old value is put back right
        // after the call.
        Map<String, String> servers = SDKCoreManager.getInstance().getServer("test");
        String waiter = servers.get("waiterServer");
        MockWebServer refusing = new MockWebServer();
        refusing.enqueue(new MockResponse().setResponseCode(400));
        servers.put("waiterServer", refusing.url("").toString());
        // Clearing the callbacks first makes received.get(0) the login failure and not an older
        // entry.
        host.received.clear();
        call("wakeMessagelist", "{userId:'t401',userName:'周九'}");
        servers.put("waiterServer", waiter);
        refusing.shutdown();
        assertEquals("妥了网客服登录失败,请刷新再次登录", ((JSONObject) host.received.get(0)).getString("erro"));

        assertNotNull(call("wakeMessagelist", "{userId:'t402',userName:'吴十'}"));
        String token = SDKCoreManager.getInstance().getToken();
        assertNotNull(call("wakeCustomer", "{type:'7',userId:'t402',userName:'吴十',templateId:'x'}"));
        // assertSame on the token shows that the second call for the same user reused the existing
        // login instead of logging in again.
        assertSame(token, SDKCoreManager.getInstance().getToken());
    }

    @Test
    public void conversationListShowsRowsBadgesAndOpensChats() throws Exception {
        Activity list = call("wakeMessagelist", "{userId:'u1001',userName:'张三'}");
        assertEquals(TemplateListActivity.class, list.getClass());
        ListView listView = list.findViewById(R.id.list_template);
        assertEquals(2, listView.getAdapter().getCount());
        // getView with a null convertView builds a fresh row each time, so calling it again after
        // an event shows the adapter's current data.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("售前咨询", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("好的，谢谢", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.msg_remind).getVisibility());
        // After the list loads, exactly one icon file sits in the thumbnail directory; its time
        // stamp is kept to prove later refreshes do not download it again.
        File[] cached = new File(GlobalUtilFactory.getGlobalUtil().picthumbdir).listFiles();
        assertEquals(1, cached.length);
        long downloaded = cached[0].lastModified();

        // The packet is fed in as if pushed by the server: a new message with the current time for
        // the conversation shown in row 1.
        SDKCoreManager.getInstance().receiveMessage("{body:{messageid:'live-1',converid:'YOUR_SITE_ID_template_1001_1',createat:"
                + System.currentTimeMillis() + ",msgtype:11,sys:0,message:'还在吗',fromuser:{userid:'kf_01',username:'小美',type:1}}}");
        settle();
        row = listView.getAdapter().getView(1, null, listView);
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_remind)).getText().toString());
        assertEquals("还在吗", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(downloaded, cached[0].lastModified());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's small icon is the notifyIcon set at app start.
        assertEquals(R.drawable.nt_logo, notification.getSmallIcon().getResId());

        // Tapping the row opens that conversation's chat and clears its unread badge.
        row.performClick();
        Activity chat = openStarted();
        assertEquals("售前咨询", title(chat));
        row = listView.getAdapter().getView(1, null, listView);
        assertEquals(View.GONE, row.findViewById(R.id.msg_remind).getVisibility());
        GlobalUtilFactory.getGlobalUtil().templateId = "";  // as when the chat closes
        // After templateId is cleared, a new message counts as unread again, so the badge restarts
        // at 1.
        SDKCoreManager.getInstance().receiveMessage("{body:{messageid:'live-2',converid:'YOUR_SITE_ID_template_1001_1',createat:"
                + System.currentTimeMillis() + ",msgtype:11,sys:0,message:'在',fromuser:{userid:'kf_01',username:'小美',type:1}}}");
        settle();
        row = listView.getAdapter().getView(1, null, listView);
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_remind)).getText().toString());
        list.findViewById(R.id.backview).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void wxEntryActivityOpensFromTheManifest() {
        // Resolving through the package manager shows the Activity is declared in the manifest,
        // and building it shows that it starts.
        Intent intent = new Intent().setClassName(app, "com.sollania.mobile.wxapi.WXEntryActivity");
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertNotNull(org.robolectric.Robolectric.buildActivity(com.sollania.mobile.wxapi.WXEntryActivity.class, intent).setup().get());
    }
}
