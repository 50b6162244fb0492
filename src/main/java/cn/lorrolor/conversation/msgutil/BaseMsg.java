package cn.lorrolor.conversation.msgutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed message; getMsg4DB is the text the database stores.
 */
public class BaseMsg {
    public String messageid;
    public long createat;
    public String converid;
    public int msgtype;
    public int sys;
    public String touser;
    public String message;
    public int superMsgType;
    public String templateId;

    public String getMsg4DB() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("messageid", messageid);
        jo.put("createat", createat);
        jo.put("converid", converid);
        jo.put("msgtype", msgtype);
        jo.put("sys", sys);
        jo.put("touser", touser);
        jo.put("message", message);
        jo.put("superMsgType", superMsgType);
        jo.put("templateId", templateId);
        return jo.toString();
    }
}
