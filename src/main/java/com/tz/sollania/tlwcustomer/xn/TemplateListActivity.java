/*
 * Shows the chat SDK's conversation list and keeps the unread counts up to date. The activity
 * registers itself as the unread listener in onCreate and again in onResume, where it also asks
 * the SDK for the conversation list. The reply arrives in OnRefreshCurrentMsg and is stored in
 * list. Unread notifications then edit matching entries of that same list in place, and
 * refreshData pushes it to the adapter on the UI thread; onDestroy unregisters the listener.
 */
package com.tz.sollania.tlwcustomer.xn;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.api.inf.inner.OnRefreshCurrentMsgListener;
import cn.lorrolor.api.inf.outer.OnUnreadNMsgListener;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.utils.entity.LorrolorChatListBean;

import com.tz.sollania.tlwcustomer.R;

import java.util.List;

public class TemplateListActivity extends Activity implements OnUnreadNMsgListener, OnRefreshCurrentMsgListener {
    private TemplateListAdapter listAdapter;
    private View backview;
    private List<LorrolorChatListBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        ListView list_template = findViewById(R.id.list_template);
        backview = findViewById(R.id.backview);
        listAdapter = new TemplateListAdapter(this);
        list_template.setAdapter(listAdapter);
        NSDKMsgUtils.getInstance().setOnUnreadNMsgListener(this);
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            NSDKMsgUtils.getInstance().setOnUnreadNMsgListener(this);
            Lorrolor.getInstance().getConversationList(this);
        }
    }

    @Override
    public void OnRefreshCurrentMsg(List<LorrolorChatListBean> retList) {
        // The adapter receives this same list object, so the in-place edits in onUnReadNMsg show
        // up on the next refresh.
        list = retList;
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSDKMsgUtils.getInstance().setOnUnreadNMsgListener(null);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, so the adapter is only changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.refreshData(list);
            }
        });
    }

    @Override
    public void onUnReadNMsg(String targetId, String partnerId, String partnerName, String senderId, String senderName, String content, long createTime, int unReadNum, boolean hasUnReadMsgNum) {
        // Events that arrive before the first conversation list are ignored; when no targetId
        // matches, the list is still refreshed unchanged.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LorrolorChatListBean bean = list.get(i);
                if (bean.targetId.equals(targetId)) {
                    // unReadMsgCount is kept as decimal text. An empty senderId clears it to "0";
                    // otherwise it is incremented, so "3" becomes "4".
                    bean.unReadMsgCount = senderId.isEmpty() ? "0" : (Integer.valueOf(bean.unReadMsgCount) + 1) + "";
                    if (!senderId.isEmpty()) {
                        bean.lastMsgContent = content;
                        bean.lastMsgTime = createTime;
                    }
                    // Only the first entry with this target id is updated.
                    break;
                }
            }
            refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
