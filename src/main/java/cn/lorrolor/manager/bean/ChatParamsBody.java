package cn.lorrolor.manager.bean;

import java.io.Serializable;

/**
 * 打开聊天窗口的参数
 */
public class ChatParamsBody implements Serializable {
    public String templateId;
    public String templateName;
    public String goodsId;
    public String erpparam;
}
