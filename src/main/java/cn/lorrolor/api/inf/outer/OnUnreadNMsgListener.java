package cn.lorrolor.api.inf.outer;

/**
 * Told of each new unread message, and with an empty senderId when a template's count is cleared.
 */
public interface OnUnreadNMsgListener {
    void onUnReadNMsg(String targetId, String partnerId, String partnerName, String senderId, String senderName,
                      String content, long createTime, int unReadNum, boolean hasUnReadMsgNum);
}
