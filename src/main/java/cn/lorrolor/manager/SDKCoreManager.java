package cn.lorrolor.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;
import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.conversation.send.NConversationAssociate;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.dbcenter.XNDbHelper;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the login state, the servers, the conversations opened in this process and the unread
 * counts, and takes each incoming message.
 */
public class SDKCoreManager {
    private static final SDKCoreManager instance = new SDKCoreManager();

    public Context context;
    public Map<String, String> servers;
    public String userId;
    public String userName;
    public String token;
    public String ntid;
    public int notifyIcon;
    public OnUnreadNMsgListener unreadListener;
    private final Map<String, String> conversations = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();

    public static SDKCoreManager getInstance() {
        return instance;
    }

    /**
     * @param purpose names the caller in the log
     * @return the settings (waiterServer, nCrocodileServer), null before initSDK
     */
    public Map<String, String> getServer(String purpose) {
        NLogger.t("服务器").d("%s: %s", purpose, servers);
        return servers;
    }

    public String getToken() {
        return token;
    }

    public String getNtid() {
        return ntid;
    }

    /**
     * templateId → converid of each chat opened in this process
     */
    public Map<String, String> getConversationManager() {
        return conversations;
    }

    /**
     * POSTs the JSON to {waiterServer}/evs/{siteId}/{path}; null when no server is set.
     */
    public Map<String, String> postJson(String path, JSONObject json) {
        if (servers == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("action", "json");
        params.put("param", json.toString());
        return NHttpUitls.getInstance().doPost(servers.get("waiterServer") + "/evs/" + GlobalUtilFactory.siteId + "/" + path, params);
    }

    /**
     * 发送转接请求
     */
    public void sendConversationAssociate(String converId, String taskId, String showName, int cooptype, String remark,
                                          NConversationAssociate.NCooperateTargets targets) {
        final JSONObject jp = new JSONObject();
        try {
            jp.put("converid", converId);
            jp.put("taskid", taskId);
            jp.put("showname", showName);
            jp.put("cooptype", cooptype);
            jp.put("remark", remark);
            jp.put("targets", new JSONArray().put(new JSONObject().put("targetid", targets.targetid).put("type", targets.type)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NLogger.t("转接").i("%s", postJson("associate", jp));
            }
        });
    }

    public int getUnreadCount(String templateId) {
        Integer count = unread.get(templateId);
        return count == null ? 0 : count;
    }

    /**
     * Sets the template's count to 0 and tells the listener with an empty senderId.
     */
    public void clearUnread(String templateId) {
        unread.put(templateId, 0);
        if (unreadListener != null) {
            unreadListener.onUnReadNMsg(templateId, conversations.get(templateId), "", "", "", "", 0, 0, false);
        }
    }

    /**
     * The message transport calls this with each incoming packet {"body":{…}}.
     */
    public void receiveMessage(String packet) {
        try {
            JSONObject jo = new JSONObject(packet);
            RemoteNotifySendMessage msg = new RemoteNotifySendMessage(jo, false);
            String msg4DB = msg.parseSendMessageJson();
            XNDbHelper db = NDbManger.getInstance().getNDBHelper();
            if (TextUtils.isEmpty(msg4DB) || db == null || !db.checkNewMsg(msg.messageid)) {
                return;
            }
            db.saveMsg(msg4DB);
            if (msg.templateId.equals(GlobalUtilFactory.getGlobalUtil().templateId)) {
                return;
            }
            int count = getUnreadCount(msg.templateId) + 1;
            unread.put(msg.templateId, count);
            JSONObject body = jo.getJSONObject("body");
            JSONObject from = body.optJSONObject("fromuser");
            String senderId = from == null ? "" : from.optString("userid");
            String senderName = from == null ? "" : from.optString("username");
            String content = body.optString("message");
            if (unreadListener != null) {
                unreadListener.onUnReadNMsg(msg.templateId, msg.converid, "", senderId, senderName, content, msg.createat, count, true);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("lorrolor", "消息", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "lorrolor");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(notifyIcon).setContentTitle(senderName).setContentText(content).setAutoCancel(true);
            manager.notify(msg.templateId.hashCode(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
