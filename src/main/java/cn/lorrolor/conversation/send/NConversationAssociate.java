package cn.lorrolor.conversation.send;

/**
 * 会话转接/邀请的参数
 */
public class NConversationAssociate {

    /** 转接目标 */
    public static class NCooperateTargets {
        public String targetid;
        public int type;
    }
}
