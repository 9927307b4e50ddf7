/*
 * Builds a prompt dialog from code: a padded vertical layout holding a title coloured by type (red
 * for DIALOG_TYPE_WRONG, orange for any other value), a content text and one button whose tap
 * hands the dialog to the positive listener without dismissing it; every setter returns the dialog
 * for chaining.
 */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the colour prompt dialog: a title coloured by type (orange for warning, red for
 * wrong), a content text and one positive button whose tap calls the listener. Views built in code.
 */
public class PromptDialog extends Dialog {
    public static final int DIALOG_TYPE_WARNING = 0;
    public static final int DIALOG_TYPE_WRONG = 1;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final TextView tvTitle, tvContent;
    private final Button btPositive;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(20);
        tvTitle.setGravity(Gravity.CENTER);
        tvContent = new TextView(context);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, pad, 0, pad);
        btPositive = new Button(context);
        layout.addView(tvTitle);
        layout.addView(tvContent);
        layout.addView(btPositive);
        setContentView(layout);
        setDialogType(DIALOG_TYPE_WARNING);
    }

    public PromptDialog setDialogType(int type) {
        tvTitle.setTextColor(type == DIALOG_TYPE_WRONG ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0xFB, 0x8C, 0x00));
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        getWindow().setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    public PromptDialog setTitleText(String title) {
        tvTitle.setText(title);
        return this;
    }

    public PromptDialog setTitleText(int resId) {
        tvTitle.setText(resId);
        return this;
    }

    public PromptDialog setContentText(int resId) {
        tvContent.setText(resId);
        return this;
    }

    public PromptDialog setPositiveListener(String text, final OnPositiveListener listener) {
        btPositive.setText(text);
        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }
}
