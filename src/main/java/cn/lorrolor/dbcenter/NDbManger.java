package cn.lorrolor.dbcenter;

import android.content.Context;

/**
 * Opens the SDK's database; getNDBHelper is null before Lorrolor.initSDK.
 */
public class NDbManger {
    private static final NDbManger instance = new NDbManger();
    private XNDbHelper helper;

    public static NDbManger getInstance() {
        return instance;
    }

    public void open(Context context) {
        helper = new XNDbHelper(context);
    }

    public XNDbHelper getNDBHelper() {
        return helper;
    }
}
