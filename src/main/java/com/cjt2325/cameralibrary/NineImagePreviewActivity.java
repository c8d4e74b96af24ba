/*
 * Shows a three-column grid of captured MediaInfo items passed in through the intent, lets the
 * user tick items and delete the ticked ones, and returns the shortened list as the activity
 * result. Each tap in ImageAdapter flips the item's checked flag, redraws the grid and calls back
 * into the activity. The activity then recomputes mCheckedList from the adapter and updates the
 * delete label. The adapter holds the same list object as mList, so removing from the adapter also
 * changes the list sent back with RESULT_OK.
 */
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NineImagePreviewActivity extends AppCompatActivity {
    private GridView mGridView;
    private ImageAdapter imageAdapter;
    private TextView tvDelete;
    private static final String EXTRA_DATA = "EXTRA_DATA";

    /**
     * The context must be an Activity because it is cast to start this screen for a result. The
     * list must be an ArrayList for the Parcelable extra cast to succeed.
     */
    public static void launch(Context context, List<MediaInfo> list, int requestCode) {
        Intent starter = new Intent(context, NineImagePreviewActivity.class);
        starter.putParcelableArrayListExtra(EXTRA_DATA, (ArrayList<? extends Parcelable>) list);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    private ArrayList<MediaInfo> mList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_image_previe);
        setTitle("图片和视频");
        mList = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        tvDelete = findViewById(R.id.tv_delete);
        mGridView = findViewById(R.id.gridview);
        int h = mGridView.getHorizontalSpacing();
        // Splits the screen width across three columns after taking out two gaps: on a 1080 px
        // wide screen with 10 px spacing, each cell is (1080 - 20) / 3 = 353 px square.
        itemWidth = (getResources().getDisplayMetrics().widthPixels - h * 2) / 3;
        setupGridView();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no item is ticked. Otherwise it removes the ticked items,
                // resets the label and sets the result with mList, which the adapter has just
                // shortened because both share one list.
                if (mCheckedList.size() > 0) {
                    imageAdapter.deleteList(mCheckedList);
                    tvDelete.setText("删除");
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_DATA, mList));
                }
            }
        });
    }

    private void setupGridView() {
        imageAdapter = new ImageAdapter(this, mList);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void click() {
                // Rebuilds the checked list from the item flags after each toggle, so the count in
                // the label, e.g. three ticked items, matches the data.
                mCheckedList = imageAdapter.getCheckedList();
                tvDelete.setText(mCheckedList.size() == 0 ? "删除" : "删除(" + mCheckedList.size() + ")");
            }
        });
        mGridView.setAdapter(imageAdapter);
    }

    /**
     * The item click listener replaces this list rather than clearing it; the delete handler reads
     * it.
     */
    private List<MediaInfo> mCheckedList = new ArrayList<>();
    /**
     * Computed in onCreate before setupGridView runs, so getView can size every cell as a square.
     */
    private int itemWidth = 0;

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MediaInfo> mMediaInfos = new ArrayList<>();
        private OnItemClickListener mOnItemClickListener;

        /**
         * Keeps the caller's list reference rather than a copy, which is what lets the activity
         * return mList after deleteList.
         */
        public ImageAdapter(Context ctx, List<MediaInfo> data) {
            mMediaInfos = data;
            mInflater = LayoutInflater.from(ctx);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public int getCount() {
            return mMediaInfos.size();
        }

        @Override
        public MediaInfo getItem(int position) {
            return mMediaInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MediaInfo item = getItem(position);
            // A fresh item view is inflated on every call and given square layout params of
            // itemWidth by itemWidth.
            View view = mInflater.inflate(R.layout.item_imge_preview, null);
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            ImageView imgView = view.findViewById(R.id.img_image);
            imgView.setImageBitmap(BitmapFactory.decodeFile(item.getPicPath()));
            ImageView videoIcon = view.findViewById(R.id.iv_video_flag);
            TextView durationTxt = view.findViewById(R.id.tv_duration);
            // Only type 2 items show the video icon and the duration label; the duration text is
            // set for every item either way.
            videoIcon.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
            durationTxt.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
            durationTxt.setText(item.getDuration());
            CheckedTextView checkedText = view.findViewById(R.id.cb_checked);
            checkedText.setChecked(item.isChecked());
            FrameLayout checkedLayout = view.findViewById(R.id.fl_checked);
            // The overlay layout is visible only for checked items, in step with the
            // CheckedTextView state.
            checkedLayout.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the MediaInfo itself, so the checked state lives in the
                    // data. It then redraws so the overlay follows, and only after that tells the
                    // activity.
                    item.setChecked(!item.isChecked());
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.click();
                    }
                }
            });
            return view;
        }

        /**
         * Walks every item in order and collects those flagged as checked; the result is empty
         * when none are.
         */
        public List<MediaInfo> getCheckedList() {
            List<MediaInfo> list = new ArrayList<>();
            for (MediaInfo mediaInfo : mMediaInfos) {
                if (mediaInfo.isChecked()) {
                    list.add(mediaInfo);
                }
            }
            return list;
        }

        public void deleteList(List<MediaInfo> list) {
            // MediaInfo does not override equals, so removeAll matches the same object instances
            // that getCheckedList collected from this list.
            mMediaInfos.removeAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Called with no arguments after each item toggle; the receiver queries the adapter for the
     * current state.
     */
    public interface OnItemClickListener {
        void click();
    }
}
