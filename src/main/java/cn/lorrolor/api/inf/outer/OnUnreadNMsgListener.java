package cn.lorrolor.api.inf.outer;

/**
 * Told of each new unread message, and with an empty parardId when a template's count is cleared.
 */
public interface OnUnreadNMsgListener {
    void onUnReadNMsg(String targetId, String partnerId, String partnerName, String parardId, String parardName,
                      String content, long createTime, int unReadNum, boolean hasUnReadMsgNum);
}
