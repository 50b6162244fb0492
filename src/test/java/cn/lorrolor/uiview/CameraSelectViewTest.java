/*
 * Loads CameraSelectView's image strip from a fake media-store provider seeded with three rows,
 * then drives it by clicks. It checks that the strip lists the images newest first and that item
 * clicks toggle each image's isChecked flag. It checks that the send button is enabled only while
 * something is selected, and that album, camera and send reach the listener only while one is set.
 * The provider is registered under the authority media, so queries the view makes on that
 * authority reach its in-memory table.
 */
package cn.lorrolor.uiview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;
import cn.lorrolor.album.cameraselect.bean.Image;
import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.utils.common.XNThemeManager;
import com.lorrolor.xnchatui.R;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CameraSelectViewTest {

    /** The device's media store: an images table (_data, date_added), queried as asked. */
    public static class FakeMedia extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database that lives only as long as this
         * provider object, so every run starts with an empty table.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);
        public boolean onCreate() { db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)"); return true; }
        /**
         * The URI is ignored and the projection, selection, arguments and sort order pass straight
         * to SQLite, so the sort clause the view sends decides the order checked below.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String sort) { return db.query("images", p, s, a, null, null, sort); }
        /**
         * The URI is ignored, which is why the test can insert with a null URI; the same URI comes
         * back rather than a row URI.
         */
        public Uri insert(Uri u, ContentValues v) { db.insert("images", null, v); return u; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loadsNewestFirst_togglesSelection_sendsAndClears_buttonsCallListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Lorrolor.getInstance().initSDK(activity, "kf_9");
        FakeMedia media = Robolectric.setupContentProvider(FakeMedia.class, "media");
        // Rows are inserted as a, c, b, so insertion order differs from date order and only a sort
        // on date_added can produce c, b, a.
        for (String name : new String[]{"a", "c", "b"}) {  // date_added: a 97, b 98, c 99
            ContentValues row = new ContentValues();
            row.put("_data", "/sdcard/" + name + ".png");
            row.put("date_added", (int) name.charAt(0));
            media.insert(null, row);
        }
        // Running the AsyncTask executor inline means any background load the view starts finishes
        // on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraSelectView view = new CameraSelectView(activity);
        activity.setContentView(view);
        view.refreshData();
        // Idling the main looper delivers whatever the load posted back, so the adapter is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        HorizontalListView list = view.findViewById(R.id.xn_list_photo);
        TextView num = view.findViewById(R.id.xn_tv_select_num);
        Button send = view.findViewById(R.id.xn_btn_send);
        List<Image> shown = new ArrayList<>();
        StringBuilder order = new StringBuilder();
        // The adapter's own Image objects are kept so that later checks read their isChecked flags
        // directly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((Image) list.getAdapter().getItem(i));
            order.append(new File(shown.get(i).path).getName());
        }
        // Descending date_added gives c (99), b (98), a (97).
        assertEquals("c.pngb.pnga.png", order.toString());

        List<String> calls = new ArrayList<>();
        view.setCameraClickListener(new CameraSelectView.OnCameraClickListener() {
            public void onClickAlbum() { calls.add("album"); }
            public void onClickCamera() { calls.add("camera"); }
            public void onClickSendPhoto(List<Image> images) {
                for (Image im : images) calls.add(new File(im.path).getName());
            }
        });
        // Position 0 toggles on, position 1 toggles on, and position 0 toggles off again, leaving
        // only b.png checked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        assertTrue(!shown.get(0).isChecked && shown.get(1).isChecked);
        assertEquals("已选 1 张", num.getText().toString());
        assertTrue(send.isClickable());
        // Drawables are compared through getConstantState, because two loads of the same resource
        // give distinct Drawable objects.
        assertEquals(XNThemeManager.getDrawable(R.drawable.nt_fillet_button_blue).getConstantState(),
                send.getBackground().getConstantState());

        // Send hands only the checked image to the listener and then clears every selection, which
        // the checks after the album and camera clicks confirm.
        send.performClick();
        view.findViewById(R.id.xn_tv_album).performClick();
        view.findViewById(R.id.xn_tv_camera).performClick();
        assertEquals("[b.png, album, camera]", calls.toString());
        for (Image im : shown) assertFalse(im.isChecked);
        assertEquals("已选 0 张", num.getText().toString());
        assertFalse(send.isClickable());
        assertEquals(XNThemeManager.getDrawable(R.drawable.nt_radius_gray_gb).getConstantState(),
                send.getBackground().getConstantState());
        // Position 2 is a.png; selecting it after the reset shows that selection works again.
        list.performItemClick(null, 2, 2);
        send.performClick();
        assertEquals("[b.png, album, camera, a.png]", calls.toString());

        // 没有监听时按钮无反应
        view.setCameraClickListener(null);
        view.findViewById(R.id.xn_tv_album).performClick();
        send.performClick();
        // The four entries are b.png, album and camera from the first round plus a.png; the clicks
        // made with no listener added nothing and did not throw.
        assertEquals(4, calls.size());
    }
}
