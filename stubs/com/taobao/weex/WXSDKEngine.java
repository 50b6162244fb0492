// Stand-in for the uni-app/Weex host's engine (only the module base class).
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * Base of a JS module; the host sets mWXSDKInstance when it creates the module.
     */
    public static abstract class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
