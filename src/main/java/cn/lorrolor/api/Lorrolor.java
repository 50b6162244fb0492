package cn.lorrolor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lorrolor.api.inf.inner.OnRefreshCurrentMsgListener;
import cn.lorrolor.chatui.ChatActivity;
import cn.lorrolor.conversation.restful.NRestfulManager;
import cn.lorrolor.conversation.restful.templateid.TemplateIdInfo;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.manager.inf.outer.LorrolorCoreCallback;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.LorrolorChatListBean;

import com.lorrolor.nttools.NLogger.NLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's public face.
 */
public class Lorrolor {
    /** login: failed before initSDK */
    public static final int ERROR_NOT_INIT = 1;
    /** login: the server refused or did not answer */
    public static final int ERROR_LOGIN = 2;

    private static final Lorrolor instance = new Lorrolor();

    public static Lorrolor getInstance() {
        return instance;
    }

    public void enableDebug(boolean debug) {
        NLogger.setDebug(debug);
    }

    /**
     * Keeps the application context, makes the SDK's dirs, reads the servers from the assets'
     * lorrolor.properties and opens the database.
     */
    public void initSDK(Context context, String siteId) {
        SDKCoreManager core = SDKCoreManager.getInstance();
        core.context = context.getApplicationContext();
        GlobalUtilFactory.siteId = siteId;
        GlobalUtil util = new GlobalUtil();
        String root = context.getFilesDir() + "/lorrolor/";
        util.picthumbdir = makeDir(root + "picthumb/");
        util.picdir = makeDir(root + "pic/");
        util.audiodir = makeDir(root + "audio/");
        util.filedir = makeDir(root + "file/");
        GlobalUtilFactory.setGlobalUtil(util);
        try {
            Properties properties = new Properties();
            properties.load(context.getAssets().open("lorrolor.properties"));
            Map<String, String> servers = new HashMap<>();
            for (String name : properties.stringPropertyNames()) {
                servers.put(name, properties.getProperty(name));
            }
            core.servers = servers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        NDbManger.getInstance().open(core.context);
        NLogger.t("初始化").i("siteId=%s servers=%s", siteId, core.servers);
    }

    private static String makeDir(String dir) {
        new File(dir).mkdirs();
        return dir;
    }

    public void setNotifyIcon(int icon) {
        SDKCoreManager.getInstance().notifyIcon = icon;
    }

    public boolean hasLogin(String userId, String userName) {
        SDKCoreManager core = SDKCoreManager.getInstance();
        return core.token != null && TextUtils.equals(userId, core.userId) && TextUtils.equals(userName, core.userName);
    }

    /**
     * Asks the server for a token on a pool thread.
     */
    public void login(final String userId, final String userName, final LorrolorCoreCallback callback) {
        final Map<String, String> server = SDKCoreManager.getInstance().getServer("登录");
        if (server == null) {
            callback.failed(ERROR_NOT_INIT);
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", userName);
                Map<String, String> result = NHttpUitls.getInstance().doGet(
                        server.get("waiterServer") + "/evs/" + GlobalUtilFactory.siteId + "/login", params);
                NLogger.t("登录").i("%s", result);
                String token = null;
                try {
                    token = new JSONObject(result.get("10")).optString("token", null);
                } catch (Exception e) {
                    NLogger.t("登录").i("no token: %s", e);
                }
                if (TextUtils.isEmpty(token)) {
                    callback.failed(ERROR_LOGIN);
                    return;
                }
                SDKCoreManager core = SDKCoreManager.getInstance();
                core.userId = userId;
                core.userName = userName;
                core.token = token;
                core.ntid = userId;
                callback.successed();
            }
        });
    }

    /**
     * 打开聊天窗口
     */
    public void startChat(Context context, ChatParamsBody chatParams) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.CHAT_PARAMS, chatParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds a row for each of the user's conversations on a pool thread.
     */
    public void getConversationList(final OnRefreshCurrentMsgListener listener) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SDKCoreManager core = SDKCoreManager.getInstance();
                JSONArray array = NRestfulManager.getInstance().getCoversationListByUserid(GlobalUtilFactory.siteId, core.getNtid());
                List<TemplateIdInfo> templates = NRestfulManager.getInstance().getTemplateInfoList();
                List<LorrolorChatListBean> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    String converid = jo.optString("converid");
                    LorrolorChatListBean bean = new LorrolorChatListBean();
                    bean.targetId = converid.substring(0, converid.lastIndexOf("_"));
                    bean.targetIcon = "";
                    for (int t = 0; templates != null && t < templates.size(); t++) {
                        if (templates.get(t).templateid.equals(bean.targetId)) {
                            bean.targetName = templates.get(t).name;
                            bean.targetIcon = templates.get(t).icon;
                        }
                    }
                    bean.lastMsgContent = jo.optString("lastmsg");
                    bean.lastMsgTime = jo.optLong("lasttime");
                    bean.unReadMsgCount = String.valueOf(core.getUnreadCount(bean.targetId));
                    list.add(bean);
                }
                listener.OnRefreshCurrentMsg(list);
            }
        });
    }
}
