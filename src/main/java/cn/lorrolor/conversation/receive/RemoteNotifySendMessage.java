/*
 * Turns one received or history message JSON into the stored message string and returns
 * getMsg4DB(). Along the way it fills the inherited BaseMsg fields: message id, conversation id,
 * type, sender, payload and templateId. The constructor only keeps the packet and the history
 * flag. parseSendMessageJson() unwraps "body" and passes it to the overload, which callers may
 * also call directly with a body. For live messages of the counted types that carry a sequId, it
 * also keeps sequence ids per converid in the static seqMap and reports order, repeats, gaps and
 * delay to NStatisticsManager.
 */
package cn.lorrolor.conversation.receive;

import android.text.TextUtils;

import cn.lorrolor.conversation.msgutil.BaseMsg;
import cn.lorrolor.hypermedia.parser.HyperMsgManager;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.statistics.NStatisticsBean;
import com.lorrolor.statistics.NStatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息接收，解析
 */
public class RemoteNotifySendMessage extends BaseMsg {

    /**
     * Last sequence id used for the order check. It starts at 0 in every new instance, so the
     * first check of an instance takes the newest id stored in seqMap for that conversation.
     */
    private long lastSeq;

    /**
     * Whole received packet; only its "body" object is parsed.
     */
    private JSONObject jo;

    /**
     * True for messages loaded from history. Such messages are kept only when sys is 0, and they
     * never enter the sequence statistics.
     */
    private boolean isHistoryMsg;

    private static Map<String, String> htmlmap = new HashMap<>();

    //统计乱序消息，按converid保存已收到的sequId
    public static Map<String, List<Long>> seqMap = new HashMap<>();


    /**
     * 发送报文解析
     *
     * @param jo 收到的gcsdk的消息
     */
    public RemoteNotifySendMessage(JSONObject jo, boolean isHistoryMsg) {
        this.jo = jo;
        this.isHistoryMsg = isHistoryMsg;
    }

    /**
     * 接收gcsdk消息解析
     */
    public String parseSendMessageJson() {
        // A null packet, an absent body or a body that is JSON null all give "", which the callers
        // shown skip as nothing to store.
        if (jo == null)
            return "";
        try {
            if (jo.isNull("body")) {
                return "";
            }
            JSONObject body = jo.optJSONObject("body");
            return parseSendMessageJson(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when no GlobalUtil exists or when a history message has sys other than 0. It also
     * returns "" when any step throws, including a null body, because the outer catch swallows the
     * error.
     */
    public String parseSendMessageJson(JSONObject body) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        SDKCoreManager.getInstance().getConversationManager();
        if (globalUtil == null) {
            return "";
        }
        try {
            messageid = body.optString("messageid", "");
            createat = body.optLong("createat", 0);
            converid = body.optString("converid", "");
            // A missing msgtype counts as 11, so such a message is built as text.
            msgtype = body.optInt("msgtype", 11);
            sys = body.optInt("sys", -1);
            int clientType;
            // History loading keeps only messages whose sys is 0. A missing sys (-1) is dropped as
            // well.
            if (isHistoryMsg && sys != 0) {
                return "";
            }
            //对方客户类型，默认取全局clientType，有fromuser时取其type
            clientType = GlobalUtilFactory.clientType;
            JSONObject fromUser = null;
            try {
                // A missing or non-object "fromuser" throws here, so clientType keeps the global
                // default and no "fromuser" key is written. A present object without "type" gives 0.
                fromUser = body.getJSONObject("fromuser");
                if (fromUser.length() != 0) {
                    clientType = fromUser.optInt("type");
                    // touser is set only when the sender's userid differs from the current ntid. A
                    // message from this account leaves touser unchanged.
                    if (!fromUser.optString("userid", "")
                            .equals(SDKCoreManager.getInstance().getNtid())) {
                        touser = fromUser.optString("userid", "");
                    }
                }
            } catch (Exception e) {
                clientType = GlobalUtilFactory.clientType;
            }
            boolean reportStatistics = false;
            // Each branch builds the payload JSON that becomes message, and all of them copy
            // createat as msgtime. Every branch that copies sys also adds sendstatus 1 when sys is
            // 0.
            if (msgtype == 11) {
                //文本消息
                JSONObject jdata = new JSONObject();
                jdata.put("message", body.optString("message", ""));
                jdata.put("msgtime", createat);
                jdata.put("sys", sys);
                jdata.put("usertype", clientType);
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }

                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                message = jdata.toString();
                reportStatistics = true;
            } else if (msgtype == 12) {
                //图片消息
                JSONObject jdata = new JSONObject();
                jdata.put("message", body.optString("message", ""));
                jdata.put("url", body.optString("url"));
                // Local thumbnail and picture paths join the GlobalUtil directories with only the
                // last name part of "message". For example, "a/b.jpg" gives picthumbdir + "b.jpg".
                jdata.put("picthumbpath", globalUtil.picthumbdir + fileNameOf(body.optString("message", "")));
                jdata.put("sourceurl", body.optString("sourceurl"));
                jdata.put("picpath", globalUtil.picdir + fileNameOf(body.optString("message", "")));
                jdata.put("size", body.optString("size"));
                jdata.put("extension", body.opt("extension"));
                jdata.put("sys", sys);
                jdata.put("msgtime", createat);
                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }
                jdata.put("usertype", clientType);
                message = jdata.toString();
                reportStatistics = true;
            } else if (msgtype == 13) {
                //语音消息
                JSONObject jdata = new JSONObject();
                jdata.put("message", body.optString("message", ""));
                String sourceurl = body.optString("sourceurl");
                // Voice prefers sourceurl and falls back to url when sourceurl is absent or empty.
                // The chosen value is stored under "url".
                if (TextUtils.isEmpty(sourceurl)) {
                    sourceurl = body.optString("url");
                }
                jdata.put("msgtime", createat);
                jdata.put("url", sourceurl);
                jdata.put("path", globalUtil.audiodir + fileNameOf(body.optString("message", "")));
                jdata.put("size", body.optString("size"));
                jdata.put("duration", body.optInt("duration"));
                jdata.put("sys", sys);
                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }
                jdata.put("usertype", clientType);
                message = jdata.toString();
                reportStatistics = true;
            } else if (msgtype == 14) {
                //视频消息
                JSONObject jdata = new JSONObject();
                jdata.put("url", body.optString("url"));
                jdata.put("sourceurl", body.optString("sourceurl"));
                jdata.put("duration", body.optInt("duration"));
                jdata.put("sys", sys);
                jdata.put("msgtime", createat);
                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }
                jdata.put("usertype", clientType);
                message = jdata.toString();
                reportStatistics = true;
            } else if (msgtype == 15) {
                //超媒体消息
                JSONObject js = new HyperMsgManager().parserHyperMsg(body);
                if (fromUser != null) {
                    js.put("fromuser", fromUser);
                }
                js.put("msgtime", createat);

                message = js.toString();
                reportStatistics = true;
            } else if (msgtype == 17) {
                //文件消息
                JSONObject jdata = new JSONObject();
                jdata.put("message", body.optString("message", ""));
                jdata.put("url", body.optString("url"));
                jdata.put("filepath", globalUtil.filedir + fileNameOf(body.optString("message", "")));
                jdata.put("size", body.optString("size"));
                jdata.put("extension", body.opt("extension"));
                jdata.put("sys", sys);
                jdata.put("usertype", clientType);
                jdata.put("msgtime", createat);
                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }
                message = jdata.toString();
                reportStatistics = true;
            } else {
                //其他消息
                JSONObject jdata = new JSONObject();
                jdata.put("message", body.optString("message", ""));
                if (fromUser != null) {
                    jdata.put("fromuser", fromUser);
                }
                jdata.put("msgtime", createat);
                jdata.put("sys", sys);
                jdata.put("usertype", clientType);
                if (sys == 0) {
                    jdata.put("sendstatus", 1);
                }
                message = jdata.toString();
                // Types other than 11 to 15 and 17 are still stored, but they are left out of the
                // sequence statistics.
                reportStatistics = false;
            }
            superMsgType = 2;
            try {
                //从converid截取templateId，失败时用全局templateId
                templateId = converid.substring(0, converid.lastIndexOf("_"));
                NLogger.t("core层接收到的消息").i("从converid截取的templateId=" + templateId);
            } catch (Exception e) {
                templateId = globalUtil.templateId;
            }
            try {
                // Statistics run only for live messages of counted types that carry sequId. Each
                // converid keeps its own id list in the static seqMap, which all instances share.
                if (!isHistoryMsg && reportStatistics && body.has("sequId")) {

                    List<Long> currentStatisticsList = seqMap.get(converid);
                    if (currentStatisticsList == null) {
                        currentStatisticsList = new ArrayList<>();
                        seqMap.put(converid, currentStatisticsList);
                    }

                    /**以NStatisticsBean对象维度为统计单位调用NStatisticsManager的upDateStatisticsInfo方法**/
                    NStatisticsBean statisticsBean = new NStatisticsBean();
                    // Category 4 is reported for every such message, including the first id of a
                    // conversation, which is otherwise only stored.
                    NStatisticsManager.getInstance().upDateStatisticsInfo(statisticsBean, 4);
                    NLogger.t("统计").i("统计乱序消息 =" + body.toString());
                    long currentSequId = body.optLong("sequId");//当前消息的seqid

                    if (currentStatisticsList.size() > 0) {
                        // The 1000 window is measured from the most recently added id, not from
                        // the largest one.
                        long currentSessionStartTime = currentStatisticsList.get(currentStatisticsList.size() - 1);
                        //最后一条消息接收的SequId与当前sequid差值小于1000，就认为是同一次会话的消息,继续做统计
                        if (Math.abs(currentSequId - currentSessionStartTime) < 1000) {
                            // Worked case: list [100, 101], sequId 103. lastSeq becomes 101, and
                            // 101 + 1 != 103, so lastSeq moves to 103 and category 5 is reported.
                            // 103 is new and is added, then lose = 103 - 100 + 1 - 3 = 1, so
                            // category 7 is reported with lose 1.
                            if (lastSeq == 0) {
                                lastSeq = currentSessionStartTime;
                            }
                            if (lastSeq + 1 != currentSequId) { //当前值+1不等于setID说明有乱序
                                // lastSeq only moves forward. An older id still reports category 5
                                // but leaves lastSeq unchanged.
                                if (lastSeq < currentSequId) {
                                    lastSeq = currentSequId;
                                }
                                NStatisticsManager.getInstance().upDateStatisticsInfo(statisticsBean, 5);
                            }

                            // A repeated id reports category 6 and is not added again, so the list
                            // holds each id once.
                            if (currentStatisticsList.contains(currentSequId)) {
                                NStatisticsManager.getInstance().upDateStatisticsInfo(statisticsBean, 6);
                                NLogger.t("统计").i("统计重复消息 =" + body.toString());
                            } else {
                                currentStatisticsList.add(currentSequId);//在sequid判断空缺时，使用list表
                            }
                            // lose counts the ids missing between the first stored id and the
                            // current one. A current id below the first stored id gives a negative
                            // value, and nothing is reported.
                            long lose = currentSequId - currentStatisticsList.get(0) + 1 - currentStatisticsList.size();//空缺 = 值的要求(离散数) - list数量
                            if (lose > 0) {
                                statisticsBean.setReceiceMsg_lose(lose);
                                NStatisticsManager.getInstance().upDateStatisticsInfo(statisticsBean, 7);
                            }

                            // Delay is the local clock minus the message's createat. It is
                            // reported as category 8 for every id inside the window.
                            statisticsBean.setReceiceMsg_delay(System.currentTimeMillis() - createat);
                            NStatisticsManager.getInstance().upDateStatisticsInfo(statisticsBean, 8);

                        } else {//间隔超过1000，默认不是一个会话，清除上次统计时期的 list缓存
                            // The current sequId starts the new list after the clear.
                            currentStatisticsList.clear();
                            currentStatisticsList.add(currentSequId);
                        }
                    } else {
                        // The first sequId of a conversation is stored, so statistics start with the next one.
                        currentStatisticsList.add(currentSequId);
                    }
                }
            } catch (Exception e) {
                // A failure in the statistics is swallowed here, so the parsed message is still
                // logged and returned.
                e.printStackTrace();
            }
            NLogger.t("core层接收到的消息").json(message);

            return getMsg4DB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when building the payload threw, so the caller gets "" and stores nothing.
        return "";
    }

    /**
     * 取文件名中最后一级名称，去掉目录部分。
     */
    private static String fileNameOf(String name) {
        // Cuts after the last '/' or '\\', whichever comes later. With neither present, the max is
        // -1 and the whole name is kept; "x\\y/z.mp3" gives "z.mp3".
        String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // The names "." and ".." become "", so the resulting local path is just the directory.
        return "..".equals(fileName) || ".".equals(fileName) ? "" : fileName;
    }

    /**
     * 把url中参数paramesName的值替换为tipId。
     */
    private String replaceReg(String url, String paramesName, String tipId) {
        //匹配 paramesName= 及其后直到下一个&之前的值
        String regex = "(" + paramesName + "=[^&]*)";

        //执行正则表达式的操作.替换掉匹配部分的值。如果不匹配直接返回原字符串。
        return url.replaceAll(regex, paramesName + "=" + tipId);
    }

}
