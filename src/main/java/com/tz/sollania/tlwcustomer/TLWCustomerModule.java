/*
 * Weex module that opens the chat SDK's customer-service screens from JavaScript. wakeCustomer
 * checks and parses its input through selectType into an XNParam, while wakeMessagelist reads only
 * userId and userName. Both log the user in through the SDK when hasLogin reports no login, then
 * post a message to the shared handler. The handler opens a chat for the XNParam carried by 8888,
 * or the conversation list for 9999. Failures reach JavaScript through the callback as a JSON
 * object under the key "erro".
 */
package com.tz.sollania.tlwcustomer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.manager.inf.outer.LorrolorCoreCallback;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tz.sollania.tlwcustomer.Info.XNParam;
import com.tz.sollania.tlwcustomer.Info.XNProductParm;
import com.tz.sollania.tlwcustomer.Info.XNShopOrderParam;
import com.tz.sollania.tlwcustomer.xn.TemplateListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TLWCustomerModule extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {

    }

    //唤起客服界面
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that constructed the module, since the Handler was made
        // without a looper argument; screens are started only from here, after login has been
        // confirmed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8888:
                    final XNParam xnParam = (XNParam) msg.obj;
                    // Type "0" uses the product params, and types "1" and "2" use the shop-order
                    // params that selectType filled; for type "1" only shopId was set on them.
                    switch (xnParam.getType()) {
                        case "0"://商品
                            WakeProductXN(xnParam.getXnProductParm().getItemId(),
                                    xnParam.getXnProductParm().getProductUrl(),
                                    xnParam.getTemplateId());
                            break;
                        case "1"://未下单
                            WakeOrderAndShopXN(xnParam.getXnShopOrderParam().getOrderId(),
                                    xnParam.getXnShopOrderParam().getShopId(),
                                    xnParam.getTemplateId());
                            break;
                        case "2"://已下单
                            WakeOrderAndShopXN(xnParam.getXnShopOrderParam().getOrderId(),
                                    xnParam.getXnShopOrderParam().getShopId(),
                                    xnParam.getTemplateId());
                            break;
                        // Any other type opens a fixed fallback template; selectType builds no
                        // nested params for such types.
                        default:
                            ChatParamsBody chatParams = new ChatParamsBody();
                            chatParams.templateId = "YOUR_SITE_ID_template_9999";
                            Lorrolor.getInstance().startChat(mWXSDKInstance.getContext(), chatParams);

                            break;
                    }
                    break;
                case 9999:
                    Intent intent = new Intent(mWXSDKInstance.getContext(), TemplateListActivity.class);
                    mWXSDKInstance.getContext().startActivity(intent);
                    break;
            }
        }
    };
    /**
     * 唤起客服界面
     *
     * @param callback callback
     */
    @JSMethod(uiThread = true)//uiThread设置为true在主线程
    public void wakeCustomer(JSONObject xnInfo, JSCallback callback) {
        try {
            // selectType has already invoked the callback with an error when it returns null, so
            // nothing more is sent here.
            final XNParam xnParam = selectType(xnInfo, callback);
            if (xnParam == null) {
                return;
            }
            // Both branches end in the same 8888 message, so the chat opens only after the SDK
            // reports a login.
            if (!Lorrolor.getInstance().hasLogin(xnParam.getUserId(), xnParam.getUserName())) {
                Lorrolor.getInstance().login(xnParam.getUserId(), xnParam.getUserName(), new LorrolorCoreCallback() {//登录
                    @Override
                    public void successed() {
                        Message message = new Message();
                        message.what = 8888;
                        message.obj = xnParam;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void failed(int i) {
                        // The failure code is dropped, and JavaScript gets one fixed message.
                        JSONObject json = new JSONObject();
                        json.put("erro", "妥了网客服登录失败,请刷新再次登录");
                        callback.invoke(json);
                    }
                });

            } else {
                Message message = new Message();
                message.what = 8888;
                message.obj = xnParam;
                handler.sendMessage(message);
            }
        } catch (Exception e) {

            // Catches only what fails before the message is posted, such as a NullPointerException
            // from selectType's switch when type is missing; the chat itself starts later in the
            // handler, outside this try.
            callback.invoke(e);
        }
    }

    /**
     * 会话列表
     *
     * @param callback callback
     */
    @JSMethod(uiThread = true)//uiThread设置为true在主线程
    public void wakeMessagelist(JSONObject xnInfo, JSCallback callback) {
        final String userId = xnInfo.getString("userId");
        final String userName = xnInfo.getString("userName");

        // Same login-then-post flow as wakeCustomer but without selectType's checks; success sends
        // 9999 to open the conversation list.
        if (!Lorrolor.getInstance().hasLogin(userId, userName)) {
            Lorrolor.getInstance().login(userId, userName, new LorrolorCoreCallback() {//登录
                @Override
                public void successed() {
                    handler.sendEmptyMessage(9999);
                }

                @Override
                public void failed(int i) {
                    JSONObject json = new JSONObject();
                    json.put("erro", "妥了网客服登录失败,请刷新再次登录");
                    callback.invoke(json);
                }
            });

        } else {
            handler.sendEmptyMessage(9999);
        }

    }

    /**
     * 商品详情页面
     */
    public void WakeProductXN(String WXGoodsId, String WXProductUrl, String templateId) {
        //商品信息
        Log.e("ProductUrl", "------ProductUrl=" + WXProductUrl);
        ChatParamsBody chatParams = new ChatParamsBody();
        chatParams.goodsId = WXGoodsId; //商品ID
        chatParams.templateId = templateId; //接入方式模版id
        Lorrolor.getInstance().startChat(mWXSDKInstance.getContext(), chatParams);
    }

    /**
     * 订单详情页面
     */
    public void WakeOrderAndShopXN(String WXOrderId, String WXShopId, String templateId) {
        String erpparam = "";

        ChatParamsBody chatParams = new ChatParamsBody();
        // shopId is written as a bare JSON value and orderId as a quoted string, so shopId "12"
        // and orderId "A1" give {"shopId":12,"orderId":"A1"}; shopId must be numeric text for the
        // result to be valid JSON.
        String addInfo = "{\"shopId\":" + WXShopId + ",\"orderId\":\"" + WXOrderId + "\"}";

        //订单信息
        try {
            // The example above encodes to %7B%22shopId%22%3A12%2C%22orderId%22%3A%22A1%22%7D.
            // UTF-8 is a required charset; if encoding failed, erpparam would stay empty.
            erpparam = URLEncoder.encode(addInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        chatParams.erpparam = erpparam;
        chatParams.templateId = templateId; //接入方式模版id
        Lorrolor.getInstance().startChat(mWXSDKInstance.getContext(), chatParams);
    }

    /**
     * 判断接入类型
     *
     * @param xnInfo
     */

    private XNParam selectType(JSONObject xnInfo, JSCallback callback) {
        XNParam xnParam = new XNParam();

        xnParam.setType(xnInfo.getString("type"));
        xnParam.setUserId(xnInfo.getString("userId"));
        xnParam.setUserName(xnInfo.getString("userName"));
        xnParam.setTemplateId(xnInfo.getString("templateId"));

        // Only the three identity fields are checked here and type is not, so a null type makes
        // the string switch below throw NullPointerException.
        if (!isNullAndEmpty(xnParam.getUserId()) && !isNullAndEmpty(xnParam.getUserName()) && !isNullAndEmpty(xnParam.getTemplateId())) {//判断传入参数
            switch (xnParam.getType()) {
                case "0":
                    XNProductParm xnProductParm = new XNProductParm();
                    // The nested parameters are read out as text and then parsed again into a
                    // JSONObject before their fields are taken.
                    JSONObject xnProductParmJson = (JSONObject) JSONObject.parse(xnInfo.getString("xnProductParm"));

                    xnProductParm.setItemId(xnProductParmJson.getString("itemId"));
                    xnProductParm.setProductUrl(xnProductParmJson.getString("productUrl"));
                    xnParam.setXnProductParm(xnProductParm);
                    break;
                case "1":
                    XNShopOrderParam xnShopOrderParam1 = new XNShopOrderParam();
                    // Type "1" reads only shopId from xnShopOrderParam, while type "2" below also
                    // reads orderId.
                    JSONObject shopOrderJson1 = (JSONObject) JSONObject.parse(xnInfo.getString("xnShopOrderParam"));

                    xnShopOrderParam1.setShopId(shopOrderJson1.getString("shopId"));
                    xnParam.setXnShopOrderParam(xnShopOrderParam1);
                    break;
                case "2":
                    XNShopOrderParam xnShopOrderParam = new XNShopOrderParam();
                    JSONObject shopOrderJson = (JSONObject) JSONObject.parse(xnInfo.getString("xnShopOrderParam"));

                    xnShopOrderParam.setShopId(shopOrderJson.getString("shopId"));

                    xnShopOrderParam.setOrderId(shopOrderJson.getString("orderId"));
                    xnParam.setXnShopOrderParam(xnShopOrderParam);
                    break;
                default:

                    break;

            }
            return xnParam;
        } else {
            JSONObject json = new JSONObject();
            json.put("erro", "userId或userName不能为空");
            callback.invoke(json);
            return null;
        }
    }

    /**
     * 是否为null或空
     *
     * @param str str
     * @return boolean
     */
    private boolean isNullAndEmpty(String str) {
        // A string of spaces has a length above zero, so it counts as present.
        if (str == null || str.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }
}
