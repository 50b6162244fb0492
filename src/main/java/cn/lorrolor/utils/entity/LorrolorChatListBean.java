/*
 * One row of the conversation list. The last message time is a long, but the unread count is kept
 * as a string.
 */
package cn.lorrolor.utils.entity;

/**
 * 会话列表的一行
 */
public class LorrolorChatListBean {
    public String targetId;
    public String targetName;
    public String targetIcon;
    public String lastMsgContent;
    public long lastMsgTime;
    public String unReadMsgCount;
}
