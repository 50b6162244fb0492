/*
 * Looks up a drawable through the context held by SDKCoreManager, so the SDK must be set up before
 * the first call.
 */
package cn.lorrolor.utils.common;

import android.graphics.drawable.Drawable;

import cn.lorrolor.manager.SDKCoreManager;

/**
 * 取 SDK 的主题资源
 */
public class XNThemeManager {

    public static Drawable getDrawable(int id) {
        // Resources.getDrawable(int, Theme) exists only from API 21. A null theme means no theme
        // attributes are resolved.
        return SDKCoreManager.getInstance().context.getResources().getDrawable(id, null);
    }
}
