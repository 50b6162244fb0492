/*
 * Product parameters: an item id and a product URL, both null until set.
 */
package com.tz.sollania.tlwcustomer.Info;

/**
 * 商品参数
 */
public class XNProductParm {
    private String itemId;
    private String productUrl;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }
}
