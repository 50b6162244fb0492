package cn.lorrolor.album.cameraselect;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.lorrolor.album.cameraselect.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取图片（最新的在前）
 */
public class PhotoLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Context context;
    private final LoadPhotoListener listener;

    public PhotoLoader(Context context, LoadPhotoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Image> images = new ArrayList<>();
        if (data != null) {
            int col = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                images.add(new Image(data.getString(col)));
            }
        }
        listener.loadSuccess(images);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface LoadPhotoListener {
        void loadSuccess(List<Image> images);
    }
}
