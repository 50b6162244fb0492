/*
 * Static holder for the site id, the client type and the one shared GlobalUtil. Callers must
 * initialize the SDK before reading it.
 */
package cn.lorrolor.utils.base;

/**
 * Holds the GlobalUtil that Lorrolor.initSDK creates; null before that.
 */
public class GlobalUtilFactory {
    public static String siteId;
    public static int clientType;
    static GlobalUtil globalUtil;

    public static GlobalUtil getGlobalUtil() {
        return globalUtil;
    }

    public static void setGlobalUtil(GlobalUtil util) {
        globalUtil = util;
    }
}
