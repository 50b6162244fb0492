package cn.lorrolor.conversation.restful.templateid;

import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the template list, [{templateid, name, icon}], from the server.
 */
public class TemplateidManager {
    private static final TemplateidManager instance = new TemplateidManager();

    public static TemplateidManager getInstance() {
        return instance;
    }

    /**
     * @return the templates, null when the request or its parsing fails
     */
    public List<TemplateIdInfo> getTemplateidInfo(String url) {
        String responseStr = NHttpUitls.getInstance().doGet(url).get("10");
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(responseStr);
            List<TemplateIdInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                TemplateIdInfo info = new TemplateIdInfo();
                info.templateid = jo.optString("templateid");
                info.name = jo.optString("name");
                info.icon = jo.optString("icon");
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
