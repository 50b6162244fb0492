/*
 * Prints, as a text tree, what the plugin shows for one call chosen on the command line. It calls
 * the module method named by the call property with the JSON in the json property and prints every
 * screen the plugin starts. If packet is set, the raw packet goes through the receive path and the
 * notifications and screens are printed again. If tap is set, it clicks that row of the first list
 * found on the first screen. Printing shows visible TextViews that have text and expands
 * AdapterViews row by row through their adapters.
 */
package host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lorrolor.manager.SDKCoreManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: calls -Dcall with -Djson, hands -Dpacket to the receive path, taps row
 * -Dtap of the list, and prints each screen the plugin opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample extends HostHarness {
    static {
        // Sending android.util.Log output to stdout, from a static block, puts the SDK's logging
        // beside the printed screens from the start.
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        host.call(module, System.getProperty("call"), JSON.parseObject(System.getProperty("json")));
        settle();
        List<Activity> screens = new ArrayList<>();
        // openStarted settles after building each screen, so screens started by earlier screens
        // are also picked up until the queue is empty.
        for (Activity a = openStarted(); a != null; a = openStarted()) {
            screens.add(a);
            print(a);
        }
        if (System.getProperty("packet") != null) {
            SDKCoreManager.getInstance().receiveMessage(System.getProperty("packet"));
            settle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each notification is listed with its title, its text and the resource name of its
            // small icon.
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": "
                        + n.extras.get(Notification.EXTRA_TEXT) + " (icon " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + ")");
            }
            for (Activity a : screens) {
                print(a);
            }
        }
        if (System.getProperty("tap") != null && !screens.isEmpty()) {
            // The list used is the first AdapterView found depth-first in the first screen's
            // window.
            AdapterView<?> list = find(screens.get(0).getWindow().getDecorView(), AdapterView.class);
            int row = Integer.parseInt(System.getProperty("tap"));
            // The row is built fresh from the adapter and clicked, so whatever click handling
            // getView attached is what runs.
            list.getAdapter().getView(row, null, list).performClick();
            for (Activity a = openStarted(); a != null; a = openStarted()) {
                print(a);
            }
            // The first screen is printed again to show what changed after the tap.
            print(screens.get(0));
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Rows are printed from the adapter and not from the child views, so every row appears
        // even if it was never laid out; the else branch keeps those children from being printed
        // twice.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Searches depth-first in child order, including the view itself, and returns the first view
     * of the type or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
