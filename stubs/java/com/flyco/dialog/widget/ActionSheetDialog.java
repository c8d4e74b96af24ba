/*
 * Stand-in for the FlycoDialog library's ActionSheetDialog (not served by the registries): a dialog
 * listing the items; a tap calls the listener with the item's position.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {
    private final TextView mTitle;
    private final ListView mListView;
    private OnOperItemClickL mListener;

    /**
     * This stub ignores animateView and adds no cancel button under the list; FlycoDialog's
     * ActionSheetDialog animates that view along with the dialog and shows a cancel button.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setText("请选择");
        mTitle.setPadding(32, 24, 32, 24);
        mListView = new ListView(context);
        mListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(mTitle);
        content.addView(mListView);
        setContentView(content);
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        mTitle.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) {
        mListView.setLayoutAnimation(animation);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        mListener = listener;
    }
}
