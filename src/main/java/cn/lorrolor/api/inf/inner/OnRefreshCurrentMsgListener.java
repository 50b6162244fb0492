package cn.lorrolor.api.inf.inner;

import cn.lorrolor.utils.entity.LorrolorChatListBean;

import java.util.List;

/**
 * Receives the conversation list built by Lorrolor.getConversationList.
 */
public interface OnRefreshCurrentMsgListener {
    void OnRefreshCurrentMsg(List<LorrolorChatListBean> retList);
}
