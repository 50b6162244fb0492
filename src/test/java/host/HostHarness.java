/*
 * Base for the plugin tests: before each test it starts or reuses the chat server and loads the
 * host from package.json. It runs the host's app start on the Robolectric application and creates
 * the TLW-CustomerModule module on a fresh Activity. settle and openStarted let subclasses wait
 * for the SDK's pool threads and pick up the screens the plugin launched.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.lorrolor.http.NtThreadPools;

import chatserver.ChatServer;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part: starts the chat server stand-in, loads the plugin from package.json, and
 * creates the module on a page Activity.
 */
public abstract class HostHarness {
    protected ChatServer server;
    protected Application app;
    protected UniAppHost host;
    protected Activity page;
    protected Object module;

    @Before
    public void startHost() throws Exception {
        // ChatServer.start creates the server only once per JVM, so changes to its data carry over
        // between tests run in the same JVM.
        server = ChatServer.start();
        app = RuntimeEnvironment.getApplication();
        host = UniAppHost.load(new File("package.json"));
        host.start(app);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = host.createModule("TLW-CustomerModule", page);
    }

    /** Lets pool threads answer and runs what they post to the main thread. */
    protected void settle() throws InterruptedException {
        // The cast exposes getActiveCount; the loop idles the main looper and sleeps 50 ms,
        // repeating while pool threads are busy or main-thread work is pending, and gives up after
        // 10 seconds without an error.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NtThreadPools.getInstance().getThread();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the next Activity the plugin started, null when there is none. */
    @SuppressWarnings("unchecked")
    protected Activity openStarted() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen is built
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent is resolved through the manifest to get the concrete class to build.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Settling after setup lets network work started while the screen is created finish before
        // the caller checks it.
        settle();
        return activity;
    }
}
