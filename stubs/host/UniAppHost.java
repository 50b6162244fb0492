// Stand-in for the uni-app/Weex host's native plugin loader: reads package.json, runs the hook, creates modules, calls @JSMethod methods.
package host;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import io.dcloud.weex.AppHookProxy;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UniAppHost {

    /** The android part of the descriptor (_dp_nativeplugin.android). */
    private final JSONObject android;

    /** Everything the modules handed to their callbacks, in order. */
    public final List<Object> received = new ArrayList<>();

    private UniAppHost(JSONObject android) {
        this.android = android;
    }

    public static UniAppHost load(File descriptor) throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(descriptor.toPath()), "UTF-8"));
        return new UniAppHost(json.getJSONObject("_dp_nativeplugin").getJSONObject("android"));
    }

    /** Calls the hook class's onCreate, as the host does at application start. */
    public void start(Application app) throws Exception {
        ((AppHookProxy) Class.forName(android.getString("hooksClass")).getDeclaredConstructor().newInstance()).onCreate(app);
    }

    /** Creates the module that JS knows by name, with a page instance on the activity. */
    public Object createModule(String name, Activity activity) throws Exception {
        JSONArray plugins = android.getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            if (name.equals(plugin.getString("name"))) {
                WXSDKEngine.DestroyableModule module =
                        (WXSDKEngine.DestroyableModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
                module.mWXSDKInstance = new WXSDKInstance(activity);
                return module;
            }
        }
        throw new IllegalArgumentException("no module named " + name + " in the descriptor");
    }

    /** Calls the module's @JSMethod of that name with args and a callback that prints and keeps what it gets. */
    public void call(Object module, String method, JSONObject args) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)) {
                // The method runs on the calling thread whatever its uiThread value, unlike Weex,
                // which runs uiThread methods on the main thread; the callback here only prints
                // and records the data.
                m.invoke(module, args, new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("callback: " + data);
                        received.add(data);
                    }
                });
                return;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + method + " in " + module.getClass().getName());
    }
}
