/*
 * List adapter that draws the conversations for TemplateListActivity. Each row shows the target's
 * name, last message, formatted time, an unread badge and a portrait. A tap starts a chat using
 * the row's targetId as the template id. Its data is replaced only through refreshData, and a null
 * list shows no rows.
 */
package com.tz.sollania.tlwcustomer.xn;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.LorrolorChatListBean;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.TimeTool;
import com.tz.sollania.tlwcustomer.R;

import java.util.List;

/**
 *
 *会话列表Adapter
 */
public class TemplateListAdapter extends BaseAdapter {
    private List<LorrolorChatListBean> datas;
    Context context;

    public TemplateListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the bean; to get the conversation, index the list with
        // that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Rows are recycled: a new view is inflated only when none is offered, and its child
        // views, found once, are cached in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nt_item_template_list, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final LorrolorChatListBean lorrolorChatListBean = datas.get(i);
        // A recycled row still shows its previous name, so an empty name is written out
        // explicitly.
        if (!TextUtils.isEmpty(lorrolorChatListBean.targetName)) {
            viewHolder.mName.setText(lorrolorChatListBean.targetName);
        } else {
            viewHolder.mName.setText("");
        }
        viewHolder.mContent.setText(lorrolorChatListBean.lastMsgContent);
        viewHolder.mTime.setText(TimeTool.formatDateTime_YT(lorrolorChatListBean.lastMsgTime));

        if (!TextUtils.isEmpty(lorrolorChatListBean.unReadMsgCount)) {
            // The count is parsed as an integer, so "0" hides the badge and "4" shows it with that
            // text; non-numeric text would throw NumberFormatException.
            viewHolder.mMsgRemind.setVisibility(Integer.valueOf(lorrolorChatListBean.unReadMsgCount) != 0 ? View.VISIBLE : View.GONE);
            viewHolder.mMsgRemind.setText(lorrolorChatListBean.unReadMsgCount);
        } else {
            viewHolder.mMsgRemind.setVisibility(View.GONE);
        }
        loadWaiterportrait(viewHolder.iv_portrait, lorrolorChatListBean.targetIcon);
        // A new listener is set on every bind, so a recycled view opens the conversation it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatParamsBody chatParams = new ChatParamsBody();
                chatParams.templateId = lorrolorChatListBean.targetId;
                chatParams.templateName = lorrolorChatListBean.targetName;

                Lorrolor.getInstance().startChat(context, chatParams);
            }
        });


        return view;
    }

    class ViewHolder {
        private TextView mName;
        private TextView mContent;
        private TextView mTime;
        private TextView mMsgRemind;
        private ImageView iv_portrait;

        ViewHolder(View itemview) {
            mName = itemview.findViewById(R.id.name);
            mContent = itemview.findViewById(R.id.content);
            mTime = itemview.findViewById(R.id.time);
            mMsgRemind = itemview.findViewById(R.id.msg_remind);
            iv_portrait = itemview.findViewById(R.id.iv_portrait);


        }
    }


    public void refreshData(List<LorrolorChatListBean> list) {
        // Keeps the caller's list reference, so later edits to that list appear on the next
        // notify; call this on the UI thread.
        datas = list;
        notifyDataSetChanged();
    }

    /**
     * 加载客服头像
     */
    private void loadWaiterportrait(ImageView imagePortrait, String imageUrl) {
        NSDKMsgUtils.getInstance().getConversationManager();
        // The thumbnail cache file is named by the MD5 of the URL, so each distinct URL maps to
        // one file under picthumbdir; nt_cust_serv fills both drawable arguments.
        ImageShow.getInstance(context).DisplayImage(1,
                GlobalUtilFactory.getGlobalUtil().picthumbdir + MD5Util.encode(imageUrl) + ".jpg",
                imageUrl,
                imagePortrait,
                null,
                R.drawable.nt_cust_serv,
                R.drawable.nt_cust_serv, true, null);

    }
}
