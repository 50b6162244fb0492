/*
 * Shop and order ids, both null until set.
 */
package com.tz.sollania.tlwcustomer.Info;

/**
 * 店铺与订单参数
 */
public class XNShopOrderParam {
    private String shopId;
    private String orderId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
