/*
 * Loading dialog that cannot be cancelled; it starts at 正在上传… and progress rewrites the text, so
 * label 4/4 with percent 100 reads 正在上传 4/4  100%.
 */
package com.almetor.tuodian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.almetor.tuodian.R;

/**
 * 上传进度对话框
 */
public class UploadFileDialog extends Dialog {
    private TextView mTvInfo;

    public UploadFileDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.layout_loading);
        setCancelable(false);
        mTvInfo = findViewById(R.id.tv_info);
        mTvInfo.setText("正在上传…");
    }

    /**
     * @param label   已上传/总数
     * @param percent 当前文件进度
     */
    public void progress(String label, int percent) {
        mTvInfo.setText("正在上传 " + label + "  " + percent + "%");
    }
}
