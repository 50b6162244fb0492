package cn.lorrolor.conversation.restful.templateid;

/**
 * 接待组(模版)信息
 */
public class TemplateIdInfo {
    public String templateid;
    public String name;
    public String icon;
}
