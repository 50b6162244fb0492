/*
 * Parameter bean for wakeCustomer: the visitor's type, id, name and template id, plus optional
 * product and shop/order beans. Every field stays null until set, and nothing here checks the
 * values.
 */
package com.tz.sollania.tlwcustomer.Info;

/**
 * wakeCustomer 的参数
 */
public class XNParam {
    private String type;
    private String userId;
    private String userName;
    private String templateId;
    /**
     * Optional product details, null when none were set.
     */
    private XNProductParm xnProductParm;
    /**
     * Optional shop and order details, null when none were set.
     */
    private XNShopOrderParam xnShopOrderParam;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public XNProductParm getXnProductParm() {
        return xnProductParm;
    }

    public void setXnProductParm(XNProductParm xnProductParm) {
        this.xnProductParm = xnProductParm;
    }

    public XNShopOrderParam getXnShopOrderParam() {
        return xnShopOrderParam;
    }

    public void setXnShopOrderParam(XNShopOrderParam xnShopOrderParam) {
        this.xnShopOrderParam = xnShopOrderParam;
    }
}
