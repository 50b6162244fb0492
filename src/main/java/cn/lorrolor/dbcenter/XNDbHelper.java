package cn.lorrolor.dbcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息数据库
 */
public class XNDbHelper extends SQLiteOpenHelper {

    public XNDbHelper(Context context) {
        super(context, "lorrolor_msg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msg (messageid TEXT PRIMARY KEY, converid TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * true when the message is not stored yet
     */
    public boolean checkNewMsg(String messageid) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM msg WHERE messageid = ?", new String[]{messageid});
        try {
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void saveMsg(String msg4DB) throws JSONException {
        JSONObject jo = new JSONObject(msg4DB);
        ContentValues values = new ContentValues();
        values.put("messageid", jo.optString("messageid"));
        values.put("converid", jo.optString("converid"));
        values.put("content", msg4DB);
        getWritableDatabase().insertWithOnConflict("msg", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
