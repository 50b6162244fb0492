/*
 * Initializes the chat SDK when the application is created: turns on debug output, registers the
 * application with siteid, then sets the notification icon.
 */
package com.tz.sollania.tlwcustomer;

import android.app.Application;

import cn.lorrolor.api.Lorrolor;

import io.dcloud.weex.AppHookProxy;

public class TLWApp implements AppHookProxy {

    public static String siteid = "YOUR_SITE_ID";//请修改成和您公司一致的siteid

    @Override
    public void onCreate(Application application) {

        Lorrolor.getInstance().enableDebug(true);//是否开启调试

        // 初始化SDK
        Lorrolor.getInstance().initSDK(application, siteid);
        //设置通知栏图标
        Lorrolor.getInstance().setNotifyIcon(R.drawable.nt_logo);
    }
}
