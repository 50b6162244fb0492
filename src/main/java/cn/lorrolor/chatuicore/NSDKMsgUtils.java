package cn.lorrolor.chatuicore;

import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;
import cn.lorrolor.manager.SDKCoreManager;

import com.lorrolor.nttools.NLogger.NLogger;

import java.util.Map;

import org.json.JSONObject;

/**
 * The chat UI's access to the SDK core.
 */
public class NSDKMsgUtils {
    private static final NSDKMsgUtils instance = new NSDKMsgUtils();

    public static NSDKMsgUtils getInstance() {
        return instance;
    }

    public void setOnUnreadNMsgListener(OnUnreadNMsgListener listener) {
        SDKCoreManager.getInstance().unreadListener = listener;
    }

    public Map<String, String> getConversationManager() {
        return SDKCoreManager.getInstance().getConversationManager();
    }

    /**
     * 发送转接选项 (1 send side timeout, 3 receive side timeout)
     */
    public void sendConversationAssociateOption(String converId, int option, String taskId, int cooptype, String remark) {
        try {
            JSONObject jp = new JSONObject();
            jp.put("converid", converId);
            jp.put("option", option);
            jp.put("taskid", taskId);
            jp.put("cooptype", cooptype);
            jp.put("remark", remark);
            NLogger.t("转接").i("%s", SDKCoreManager.getInstance().postJson("associateoption", jp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
