package cn.lorrolor.chatui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * The chat window: opens the conversation of this user and template on the server and shows the
 * template's name. Without params it stays on the open chat's template.
 */
public class ChatActivity extends Activity implements NTransfer.NTransferListener {
    public static final String CHAT_PARAMS = "chatParams";
    private static ChatActivity open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        ChatParamsBody params = (ChatParamsBody) getIntent().getSerializableExtra(CHAT_PARAMS);
        if (params == null) {
            params = new ChatParamsBody();
            params.templateId = globalUtil.templateId;
        }
        final ChatParamsBody chatParams = params;
        globalUtil.templateId = chatParams.templateId;
        open = this;
        SDKCoreManager.getInstance().clearUnread(chatParams.templateId);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(chatParams.templateName) ? chatParams.templateId : chatParams.templateName);
        setContentView(title);
        NTransfer.getInstance().addTransferListener(this);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKCoreManager core = SDKCoreManager.getInstance();
                    JSONObject jp = new JSONObject();
                    jp.put("templateid", chatParams.templateId);
                    jp.put("customerid", core.getNtid());
                    jp.put("goodsid", chatParams.goodsId);
                    jp.put("erpparam", chatParams.erpparam);
                    Map<String, String> result = core.postJson("conversation", jp);
                    String converId = new JSONObject(result.get("10")).getString("converid");
                    globalUtil.converId = converId;
                    core.getConversationManager().put(chatParams.templateId, converId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStartTransder(NTransferBean nTransferBean) {
        nTransferBean.setSendTransferTime(System.currentTimeMillis());
        NTransfer.getInstance().checkTransferTimeout(nTransferBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NTransfer.getInstance().removeTransferListener(this);
        if (open == this) {
            open = null;
            GlobalUtilFactory.getGlobalUtil().templateId = "";
        }
    }
}
