/*
 * Shows a horizontal row with a 50 dp thumbnail and a "count/max" label for captured items, taking
 * the maximum from Constant.maxCount. setData and setCaptureSuccess both go through setCount,
 * which ignores values above the maximum. setText then redraws the label and hides it while the
 * count is zero.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.Constant;

import java.util.List;

public class ThumbView extends LinearLayout {
    private Context mContext;
    private ImageView mImageView;
    private TextView mTextView;
    private int count = 0;

    public ThumbView(Context context) {
        this(context, null);
    }

    public ThumbView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews();
    }

    @Override
    public final void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
    }


    private void initViews() {
        mImageView = new ImageView(mContext);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(dip2px(50), dip2px(50));
        mImageView.setLayoutParams(layoutParams);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        txtLayoutParams.leftMargin = dip2px(8);
        mTextView.setLayoutParams(txtLayoutParams);
        addView(mImageView);
        addView(mTextView);
        // Draws the initial state of count 0, so the label starts hidden.
        setText();
    }

    public void setCount(int count) {
        // Counts above the maximum are dropped and the old count and label stay; with a maximum of
        // 9, for example, setCount(10) changes nothing.
        if (count > getMaxCount()){
            return;
        }
        this.count = count;
        setText();
    }

    private void setText() {
        if (count == 0) {
            mTextView.setVisibility(INVISIBLE);
        } else {
            mTextView.setVisibility(VISIBLE);
        }
        // The text is set even while hidden, so showing it later needs no extra update.
        mTextView.setText(count + "/" + getMaxCount());
    }

    public int dip2px(int dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating in order to round to the nearest pixel: 50 dp at density 2.75
        // gives 137.5 + 0.5 = 138 px.
        return (int) (dipValue * scale + 0.5);
    }

    public void setCaptureSuccess(Bitmap bitmap) {
        // Increments the count first; if the count is already at the maximum it stays there, but
        // the bitmap still changes.
        setCount(count + 1);
        mImageView.setImageBitmap(bitmap);
    }

    public int getMaxCount() {
        return Constant.maxCount;
    }


    public void setData(List<MediaInfo> list) {
        setCount(list.size());
        // Shows the first item's picture. An empty list clears the image and hides the label
        // through setCount(0).
        if (list.size() > 0) {
            mImageView.setImageBitmap(BitmapFactory.decodeFile(list.get(0).getPicPath()));
        } else {
            mImageView.setImageBitmap(null);
        }
    }


}
