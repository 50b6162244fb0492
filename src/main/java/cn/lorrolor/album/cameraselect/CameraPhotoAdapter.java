package cn.lorrolor.album.cameraselect;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lorrolor.album.cameraselect.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片条的适配器：缩略图，右上角显示是否选中
 */
public class CameraPhotoAdapter extends BaseAdapter {
    private final Activity activity;
    private final int size;
    private List<Image> list = new ArrayList<>();

    public CameraPhotoAdapter(Activity activity) {
        this.activity = activity;
        size = (int) (96 * activity.getResources().getDisplayMetrics().density);
    }

    public void setList(List<Image> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout item = (FrameLayout) convertView;
        if (item == null) {
            item = new FrameLayout(activity);
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(iv, new FrameLayout.LayoutParams(size, size));
            CheckBox cb = new CheckBox(activity);
            cb.setFocusable(false);
            cb.setClickable(false);
            item.addView(cb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        Image image = list.get(position);
        ImageView iv = (ImageView) item.getChildAt(0);
        iv.setImageBitmap(image == null ? null : thumbnail(image.path));
        ((CheckBox) item.getChildAt(1)).setChecked(image != null && image.isChecked);
        return item;
    }

    /** 按显示尺寸缩小采样解码 */
    private android.graphics.Bitmap thumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
