// Stand-in for the uni-app/Weex host's application hook interface.
package io.dcloud.weex;

import android.app.Application;

/**
 * The host calls onCreate of the plugin's hooksClass when the application starts.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
