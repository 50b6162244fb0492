/*
 * Shows a horizontal strip of device photos with album, camera and send controls, and tracks which
 * photos the user has checked. refreshData loads images through the Activity's LoaderManager, and
 * loadSuccess reconciles the new list with the kept selection. Item taps toggle a photo in
 * selectImgList, and setSendClickable keeps the send button's clickability, background and count
 * label in step with it. Clicks go to an OnCameraClickListener, and sending hands over a copy of
 * the selection before resetting it. Nothing loads until refreshData is called, and then only when
 * the view was built with an Activity context.
 */
package cn.lorrolor.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.album.cameraselect.CameraPhotoAdapter;
import cn.lorrolor.album.cameraselect.PhotoLoader;
import cn.lorrolor.album.cameraselect.bean.Image;
import cn.lorrolor.utils.common.XNThemeManager;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CameraSelectView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Activity activity;

    private CameraPhotoAdapter adapter;
    /**
     * The list last passed to the adapter, so item positions index it directly; it is null until
     * the first load succeeds.
     */
    private List<Image> photos;

    private OnCameraClickListener cameraClickListener;

    private Button btnSend;
    private TextView tvSelectNum;

    /**
     * Survives reloads and decides which photos are checked; each Image's isChecked flag is worked
     * out again from it in loadSuccess.
     */
    private final ArrayList<Image> selectImgList = new ArrayList<>();


    public CameraSelectView(Context context) {
        super(context);
        init(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.xn_layout_camera_view,this,true);

        btnSend = view.findViewById(R.id.xn_btn_send);
        HorizontalListView listView = view.findViewById(R.id.xn_list_photo);
        TextView tvAlbum = view.findViewById(R.id.xn_tv_album);
        TextView tvCamera = view.findViewById(R.id.xn_tv_camera);
        tvSelectNum = view.findViewById(R.id.xn_tv_select_num);

        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // The adapter, item clicks and activity are set only for an Activity context. Every path
        // into setSendClickable depends on this branch, since it reads activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
            adapter = new CameraPhotoAdapter(activity);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter);
            hasPermission(activity);
        }
    }

    /**
     * Does nothing for a non-Activity context, because activity stays null.
     */
    public void refreshData() {
        if (activity != null) {
            loadData(activity);
        }
    }

    /**
     * 加载图片数据
     *
     * @param context 上下文
     */
    private void loadData(Activity context) {
        // restartLoader with id 0 discards any earlier loader of that id and starts a new one with
        // this listener.
        context.getLoaderManager().restartLoader(0, null, new PhotoLoader(context, new PhotoLoader.LoadPhotoListener() {
            @Override
            public void loadSuccess(List<Image> images) {
                photos = images;
                // Example: with A and B selected and a new list holding A and C, A is marked
                // checked and C unchecked. selectNum ends at 1, retainAll drops B, and send is
                // enabled with a count of 1.
                int selectNum = 0;
                for (Image image : photos) {
                    if (image == null) {
                        continue;
                    }
                    image.isChecked = selectImgList.contains(image);
                    if (image.isChecked) {
                        selectNum++;
                    }
                }
                // Selections no longer present are dropped, and the count and send state follow.
                selectImgList.retainAll(images);
                setSendClickable(selectNum, selectNum > 0);
                if (selectNum == 0) {
                    selectImgList.clear();
                    setSendClickable(0, false);
                }
                adapter.setList(images);
            }

        }));
    }

    /**
     * 是否有获取相册权限
     *
     * @param context 上下文
     * @return 是否有权限
     */
    private boolean hasPermission(Activity context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photos directly, which works because the adapter was given the same
        // list in loadSuccess.
        Image image = photos.get(position);
        if (image == null) {
            return;
        }

        // The flag and selectImgList change together so the two stay in agreement, and the
        // contains checks keep duplicates out of the list.
        image.isChecked = !image.isChecked;
        if (image.isChecked) {
            if (!selectImgList.contains(image))
                selectImgList.add(image);
        } else {
            if (selectImgList.contains(image)) {
                selectImgList.remove(image);
            }
        }
        setSendClickable(selectImgList.size(), selectImgList.size() > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置发送按钮状态
     *
     * @param size  已选择的图片数量
     * @param clickable 是否可点击
     */
    private void setSendClickable(int size, boolean clickable) {
        btnSend.setClickable(clickable);
        btnSend.setBackground(clickable ? XNThemeManager.getDrawable(R.drawable.nt_fillet_button_blue) : XNThemeManager.getDrawable(R.drawable.nt_radius_gray_gb));
        tvSelectNum.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.xn_camera_select), size));
    }

    /**
     * 刷新显示状态
     */
    public void notifyData() {
        // The refresh runs 200 ms later on the UI thread through the view's handler. adapter is
        // checked because it exists only for an Activity context.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        },200);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps on all three controls are ignored, send included, so the
        // selection is kept.
        if (cameraClickListener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.xn_tv_album) {  //打开相册
            cameraClickListener.onClickAlbum();

        } else if (id == R.id.xn_tv_camera) {  //打开相机
            cameraClickListener.onClickCamera();

        } else if (id == R.id.xn_btn_send) {  //发送
            // Send does nothing until photos have loaded. The listener receives a copy of
            // selectImgList, and the selection and checks are cleared afterwards.
            if (photos != null && photos.size() != 0) {
                cameraClickListener.onClickSendPhoto(new ArrayList<>(selectImgList));
                selectImgList.clear();
                for (Image image : photos) {
                    if (image == null) {
                        continue;
                    }
                    image.isChecked = false;
                }
                setSendClickable(0, false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces any earlier listener; null makes every click do nothing.
     */
    public void setCameraClickListener(OnCameraClickListener listener) {
        this.cameraClickListener = listener;
    }

    public interface OnCameraClickListener {
        void onClickAlbum();

        void onClickCamera();

        void onClickSendPhoto(List<Image> images);
    }
}
