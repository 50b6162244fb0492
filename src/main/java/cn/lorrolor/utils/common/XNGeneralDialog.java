/*
 * Builds its own layout in code and sends the clicks to a callback. Each button first dismisses
 * the dialog and then calls confirm or back with the content text.
 */
package cn.lorrolor.utils.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用确认对话框：一段文字，确定与取消两个按钮
 */
public class XNGeneralDialog extends Dialog {

    public XNGeneralDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 设置内容与按钮，返回该对话框以便 show() */
    public XNGeneralDialog builder(final XNGeneralDialog dialog, final String content, String okText, String cancelText,
                                   final OnCustomDialogListener listener) {
        Context context = getContext();
        // Converts 16 dp to pixels. For example, at density 2.0 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tvContent = new TextView(context);
        // The standard message and button1/button2 ids let callers and tests find the text, OK and
        // cancel views.
        tvContent.setId(android.R.id.message);
        tvContent.setText(content);
        tvContent.setGravity(Gravity.CENTER);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btnCancel = new Button(context);
        btnCancel.setId(android.R.id.button2);
        btnCancel.setText(cancelText);
        Button btnOk = new Button(context);
        btnOk.setId(android.R.id.button1);
        btnOk.setText(okText);
        // Width 0 with weight 1 splits the row equally between the two buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(btnCancel, lp);
        // The OK button gets its own copy of the params rather than sharing the cancel button's
        // object.
        buttons.addView(btnOk, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying. The listener gets the content string, not the
                // button, and must not be null because it is called without a check.
                dialog.dismiss();
                listener.confirm(content);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.back(content);
            }
        });
        // The layout goes onto the dialog argument, which is the dialog returned for show().
        dialog.setContentView(root);
        return dialog;
    }

    public interface OnCustomDialogListener {
        void confirm(String s);

        void back(String s);
    }
}
