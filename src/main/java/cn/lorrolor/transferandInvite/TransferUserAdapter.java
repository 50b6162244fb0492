/*
 * Lists transfer target users in a ListView and, after a confirmation dialog, hands the current
 * conversation to the tapped user. getView binds each UserBean's showname and status to a recycled
 * row and wires a tap on the row to onTip. Confirming the dialog sends an associate request
 * through SDKCoreManager and opens the chat window by intent action. It then tells NTransfer's
 * listeners about the started transfer, using the same taskId and converId as the request.
 */
package cn.lorrolor.transferandInvite;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.conversation.send.NConversationAssociate;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.transfer.UserBean;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import java.util.List;

public class TransferUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> userList;

    public TransferUserAdapter(Context context, List<UserBean> userList) {
        mContext = context;
        this.userList = userList;
    }

    /**
     * Keeps the caller's list reference and redraws at once; passing null makes the list show no
     * rows.
     */
    public void setData(List<UserBean> data) {
        this.userList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and never reaches its
        // unguarded userList.get call.
        return null == userList ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == userList ? null : userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated and its views cached in a UserHolder tag only when
        // convertView is null, otherwise the cached holder is reused, so both branches below must
        // reset every view.
        UserHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nt_transfer_user_item, parent, false);
            holder = new UserHolder();
            holder.rl_user = convertView.findViewById(R.id.rl_user);
            holder.tv_username = convertView.findViewById(R.id.tv_username);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        // A null entry shows an empty row that does nothing when tapped.
        if (null != userList.get(position)) {
            final UserBean userBean = userList.get(position);
            holder.tv_username.setText(userBean.showname);
            // Concatenating with an empty string hands setText a String whatever the type of
            // status.
            holder.tv_status.setText(userBean.status + "");
            holder.rl_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTip(userBean);
                }
            });
        } else {
            holder.tv_username.setText("");
            holder.tv_status.setText("");
            holder.rl_user.setOnClickListener(null);
        }
        return convertView;
    }

    class UserHolder {
        RelativeLayout rl_user;
        TextView tv_username;
        TextView tv_status;
    }

    /**
     * Only the confirm button acts; back does nothing, so cancelling sends no request and notifies
     * no listener.
     */
    protected void onTip(final UserBean userBean) {
        String content = "确定转接给" + userBean.showname +"吗？";
        XNGeneralDialog dialog = new XNGeneralDialog(mContext, R.style.XNDialog);
        dialog.builder(dialog, content, "确定", "取消", new XNGeneralDialog.OnCustomDialogListener() {
            @Override
            public void confirm(String s) {
                // The task id is "android" plus a whole number from 0 to 999; for example
                // Math.random() of 0.4567 gives "android456". The same id goes into the request
                // and into the NTransferBean below.
                String taskId ="android"+ (int) (Math.random() * 1000);
                NConversationAssociate.NCooperateTargets targets = new NConversationAssociate.NCooperateTargets();
                targets.targetid = userBean.userid;
                targets.type=1;
                SDKCoreManager.getInstance().sendConversationAssociate(
                        GlobalUtilFactory.getGlobalUtil().converId,
                        taskId,
                        userBean.showname,
                        3,
                        "",
                        targets
                );
                Intent intent = new Intent();
                intent.setAction(mContext.getPackageName()+".chatwindow");
                // The flag is required because mContext need not be an Activity, and starting an
                // activity from a non-Activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // The bean repeats the request's values (cooptype 3, target type 1, taskId and
                // converId) and reaches NTransfer listeners only after the chat window has been
                // asked to open.
                NTransferBean transferBean =new NTransferBean();
                transferBean.setCooptype(3);
                transferBean.setTargetId(userBean.userid);
                transferBean.setTargetType(1);
                transferBean.setTaskId(taskId);
                transferBean.setConverId(GlobalUtilFactory.getGlobalUtil().converId);


                NTransfer.getInstance().notifyTransferInfo(transferBean);
            }

            @Override
            public void back(String s) {
            }
        }).show();
    }
}
