/*
 * Both methods build a CustomDialog-styled dialog from the loading layout and show it only while
 * the activity is not finishing. They return the dialog either way, so the caller must dismiss it.
 * showDialog also sets tv_info to msg.
 */
package com.almetor.tuodian.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.almetor.tuodian.R;

public class DialogUtils {

    public static Dialog loadingShow(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_loading);//加载布局
        if (!activity.isFinishing()) {//防止二次窗体异常
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showDialog(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_loading);//加载布局
        ((TextView) dialog.findViewById(R.id.tv_info)).setText(msg);
        if (!activity.isFinishing()) {//防止二次窗体异常
            dialog.show();
        }
        return dialog;
    }

}
