package com.sollania.mobile.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 处理微信回调页面
 *
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
