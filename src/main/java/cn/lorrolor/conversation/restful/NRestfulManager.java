/*
 * Singleton that fetches conversation data from servers looked up by label through
 * SDKCoreManager.getServer. Most calls build a GET URL on the returned base, pass the SDK token as
 * the "action" parameter through NHttpUitls, and read the response body from the result map under
 * key "10". History responses are parsed item by item with RemoteNotifySendMessage in history
 * mode. New message ids are saved through XNDbHelper, and the parsed strings are returned. The
 * summary request posts JSON instead and reduces the reply to a single count.
 */
package cn.lorrolor.conversation.restful;

import android.text.TextUtils;
import android.util.Log;

import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.conversation.restful.nearestList.RequestCallback;
import cn.lorrolor.conversation.restful.templateid.TemplateIdInfo;
import cn.lorrolor.conversation.restful.templateid.TemplateidManager;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.dbcenter.XNDbHelper;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求的管理类
 */
public class NRestfulManager {

    /**
     * Created on the first getInstance call; the private constructor leaves getInstance as the
     * only way to obtain it.
     */
    private static NRestfulManager manager = null;

    private NRestfulManager() {
    }

    public static NRestfulManager getInstance() {
        if (null == manager) {
            manager = new NRestfulManager();
        }
        return manager;
    }

    /**
     * 获取会话列表获取访客最近的5条会话
     *
     * @param siteId 站点id
     * @param id     访客id
     * @return 会话列表数组，null为无会话
     */
    public JSONArray getCoversationListByUserid(String siteId, String id) {
        String url = "";
        JSONArray array = null;
        Map<String, String> params = new HashMap<>();


        // Returns null when no server is configured for this label. It also returns null for an
        // empty or non-JSON body; otherwise it returns the "converids" array, which is null if
        // that key is absent.
        Map hashMap = SDKCoreManager.getInstance().getServer("会话列表");
        if (hashMap == null) {
            return null;
        }
        String waiterServer = (String) hashMap.get("waiterServer");//获取服务器的正确url

        // count=5 fixes how many conversations are requested; the customer id goes into the query
        // unencoded.
        url = waiterServer + "/evs/" + siteId + "/storage/conversationstorage?a=gcc&customerid=" + id + "&count=5";

        params.put("action", SDKCoreManager.getInstance().getToken());

        Map<String, String> resultMap = NHttpUitls.getInstance().doGet(url, params);

        NLogger.t("会话列表").d("获取某个人会话列表的url: %s; 结果： %s", url, resultMap.toString());

        // Key "10" of the result map holds the response body, and an empty or missing body means
        // no list.
        String responseStr = resultMap.get("10");
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                array = jsonObject.optJSONArray("converids");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return array;
    }

    /**
     * 按converid获取历史聊天信息
     *
     * @param siteId    站点id
     * @param converid  会话id converid
     * @param page      页码
     * @param per_page  每页个数
     * @param sort_type 排序参数order
     * @return 消息列表
     */
    public List<String> getHistoryMsgByConverId(String siteId, String converid, int page, int per_page, int sort_type) {
        String url = "";
        List<String> msgList = null;
        Map hashMap = SDKCoreManager.getInstance().getServer("历史消息");
        if (hashMap == null) {
            return null;
        }
        String waiterServer = (String) hashMap.get("waiterServer");//获取服务器的正确url

        url = waiterServer + "/evs/" + siteId + "/storage/conversationstorage?a=gcm&converid=" + converid
                + "&page=" + page + "&per_page=" + per_page + "&order=" + sort_type;
        Map<String, String> params = new HashMap<>();
        long requestStartTime = System.currentTimeMillis();
        params.put("action", SDKCoreManager.getInstance().getToken());
        long startTime = System.currentTimeMillis();
        Map<String, String> resultMap = NHttpUitls.getInstance().doGet(url, params);
        NLogger.t("业务层历史消息").i("获取历史消息的url: %s; 结果：%s", url, resultMap.toString());

        // An empty body leaves msgList null, the same as a missing server. A JSON array with no
        // usable items gives an empty list instead.
        String responseStr = resultMap.get("10");
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                long endTime = System.currentTimeMillis();
                NLogger.t("请求时间").i("网络获取到历史消息的时间：" +
                        (endTime - startTime) + ";token" + (requestStartTime - startTime));
                msgList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(responseStr);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // History mode drops items whose sys is not 0; they return "" and are skipped
                    // below.
                    String msg_tmp = new RemoteNotifySendMessage(jsonObject, true).parseSendMessageJson(jsonObject);

                    if (!TextUtils.isEmpty(msg_tmp)) {
                        String messageid = jsonObject.optString("messageid", "");
                        XNDbHelper xnDbHelper = NDbManger.getInstance().getNDBHelper();
                        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                        if (xnDbHelper != null && globalUtil != null) {
                            // checkNewMsg on messageid keeps the same message from being saved
                            // twice. Only new messages are saved and can be returned.
                            if (xnDbHelper.checkNewMsg(messageid)) {
                                xnDbHelper.saveMsg(msg_tmp);
                                // A new message is saved either way, but it is returned only when
                                // the requested converid starts with the global templateId.
                                if (converid.startsWith(globalUtil.templateId)) {
                                    msgList.add(msg_tmp);
                                }
                                // isLoadHistory is overwritten by each item. After the loop it
                                // reflects the last item that reached this check, and it is true
                                // when that item was already stored.
                                globalUtil.isLoadHistory = false;
                            } else {// 消息已在库中
                                globalUtil.isLoadHistory = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure returns null, although messages saved before the failure stay
                // in the database.
                msgList = null;
            }

        }
        return msgList;
    }

    /**
     * 按converid获取历史聊天信息
     *
     * @param converid  会话id converid
     * @param page      页码
     * @param per_page  每页个数
     * @param sort_type 排序参数order
     * @return 消息列表
     */
    public List<String> getHistoryMsgByConverid(String siteId, String converid, int page, int per_page, int sort_type) {
        // Same request and parsing as getHistoryMsgByConverId, but every new message is returned
        // without the templateId filter. It needs no GlobalUtil and leaves isLoadHistory
        // untouched.
        String url = "";
        List<String> msgList = null;
        Map hashMap = SDKCoreManager.getInstance().getServer("历史消息");
        if (hashMap == null) {
            return null;
        }
        String waiterServer = (String) hashMap.get("waiterServer");//获取服务器的正确url

        url = waiterServer + "/evs/" + siteId + "/storage/conversationstorage?a=gcm&converid=" + converid
                + "&page=" + page + "&per_page=" + per_page + "&order=" + sort_type;
        Map<String, String> params = new HashMap<String, String>();
        long requestStartTime = System.currentTimeMillis();
        params.put("action", SDKCoreManager.getInstance().getToken());
        long startTime = System.currentTimeMillis();
        Map<String, String> resultMap = NHttpUitls.getInstance().doGet(url, params);
        NLogger.t("业务层历史消息").i("获取历史消息的url: %s; 结果：%s", url, resultMap.toString());

        String responseStr = resultMap.get("10");
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                long endTime = System.currentTimeMillis();
                NLogger.t("请求时间").i("网络获取到历史消息的时间：" +
                        (endTime - startTime) + ";token" + (requestStartTime - startTime));
                msgList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(responseStr);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String msg_tmp = new RemoteNotifySendMessage(jsonObject, true).parseSendMessageJson(jsonObject);

                    if (!TextUtils.isEmpty(msg_tmp)) {
                        String messageid = jsonObject.optString("messageid", "");
                        XNDbHelper xnDbHelper = NDbManger.getInstance().getNDBHelper();
                        if (xnDbHelper != null) {
                            if (xnDbHelper.checkNewMsg(messageid)) {
                                xnDbHelper.saveMsg(msg_tmp);
                                msgList.add(msg_tmp);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                msgList = null;
            }

        }
        return msgList;
    }

    /**
     * 获取模版信息列表
     *
     * @return 模版通讯组信息列表
     */
    public List<TemplateIdInfo> getTemplateInfoList() {
        Map hashMap = SDKCoreManager.getInstance().getServer("接待组列表");
        if (hashMap == null) {
            return null;
        }
        String waiterServer = (String) hashMap.get("waiterServer");//获取服务器的正确url
        String url = "";
        // siteId comes from the global value rather than a parameter, and TemplateidManager
        // performs the request and parsing.
        String siteId = GlobalUtilFactory.siteId;
        url = waiterServer + "/evs/" + siteId + "/template";
        return TemplateidManager.getInstance().getTemplateidInfo(url);
    }

    /**
     * 获取最近联系人
     *
     * @param per_page 每页个数
     * @param page     页码
     */
    public void getNearestCustomers(int per_page, int page, RequestCallback requestCallback) {
        String url = "";
        Map<String, String> params = new HashMap<String, String>();

        // Without a server entry the method returns early and the callback is never called.
        Map hashMap = SDKCoreManager.getInstance().getServer("最近联系人");
        if (hashMap == null) {
            return;
        }
        // This request uses the nCrocodileServer base instead of waiterServer, with the current
        // ntid sent as kfId.
        String baseUrl = (String) hashMap.get("nCrocodileServer");

        url = baseUrl + "/nearest/getNearestCustomer?siteId=" + GlobalUtilFactory.siteId + "&kfId=" +
                SDKCoreManager.getInstance().getNtid() + "&per_page=" + per_page + "&page=" + page;
        params.put("action", SDKCoreManager.getInstance().getToken());

        Map<String, String> resultMap = NHttpUitls.getInstance().doGet(url, params);

        // The callback receives the raw body and does its own parsing; the body may be null or
        // empty when the request failed.
        String responseStr = resultMap.get("10");
        //请求回调接口
        requestCallback.requestCallback(responseStr);
    }

    /**
     * Posts siteId and customerId and returns data.summaryTime from a reply with code 200. The
     * result stays 1 when the reply is missing, has another code, lacks summaryTime or reports 0.
     * Any exception, such as a null server map, is caught and the current value is returned.
     */
    public int getSummaryTime(String customerId) {
        int summaryTime = 1;
        try {
            Map hashMap = SDKCoreManager.getInstance().getServer("咨询次数");
            String baseUrl = (String) hashMap.get("nCrocodileServer");
            String url = baseUrl + "/summary/summaryTime";
            JSONObject jp = new JSONObject();
            jp.put("siteId", GlobalUtilFactory.siteId);
            jp.put("customerId", customerId);
            Map<String, Object> params = new HashMap<>();
            // Here "action" is the literal "json", and the JSON text travels in "param", unlike
            // the token used by the GET requests.
            params.put("action", "json");
            params.put("param", jp.toString());
            Map<String, String> resultMap = NHttpUitls.getInstance().doPost(url, params);
            if (resultMap != null) {
                String responseStr = resultMap.get("10");
                Log.i("咨询测试", responseStr);
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject obj = new JSONObject(responseStr);
                    if (200 == obj.optInt("code")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data.has("summaryTime")) {
                            summaryTime = data.optInt("summaryTime");
                            if (summaryTime == 0) {
                                summaryTime = 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summaryTime;
    }

}
