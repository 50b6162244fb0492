package cn.lorrolor.hypermedia.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超媒体消息解析
 */
public class HyperMsgManager {

    public JSONObject parserHyperMsg(JSONObject body) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("message", body.optString("message", ""));
        js.put("url", body.optString("url"));
        int sys = body.optInt("sys", -1);
        js.put("sys", sys);
        if (sys == 0) {
            js.put("sendstatus", 1);
        }
        return js;
    }
}
