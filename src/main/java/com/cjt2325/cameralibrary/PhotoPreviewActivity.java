/*
 * Runs a full-screen, portrait pager that previews a list of PrePhotoInfo pages, starting at a
 * given position, and plays a video in place when the item is not an image. SamplePagerAdapter
 * inflates each page and keeps live pages in mPageViews, so stopAllPlay can halt every VideoView
 * on a page change or on pause. Deleting posts a DeleteImageEvent carrying the image path on the
 * shared bus, and deleting the last remaining page also closes the screen. setupVideo wires the
 * prepare, first-frame, completion and error listeners before setting the URI, so playback starts
 * once preparation finishes.
 */
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cjt2325.cameralibrary.view.HackyViewPager;
import com.common.event.BusProvider;
import com.common.event.DeleteImageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends Activity {
    private HackyViewPager viewPager;
    private Map<String, String> mPicturePathMap = new HashMap<>();
    private SamplePagerAdapter mPagerAdapter;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private List<PrePhotoInfo> images;
    TextView mTxtCurrPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are applied before setContentView, because
        // Android requires window features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photop_preview);
        mTxtCurrPosition = findViewById(R.id.txt_curr_position);
        images = (List<PrePhotoInfo>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        viewPager = findViewById(R.id.view_pager);
        mPagerAdapter = new SamplePagerAdapter(this, images);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(position);
        // Keeps one page on each side alive; every live page is tracked in mPageViews.
        viewPager.setOffscreenPageLimit(1);
        // Positions are shown one-based: starting at index 0 of 5 items reads "1/5".
        mTxtCurrPosition.setText((position + 1) + "/" + images.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mTxtCurrPosition.setText((i + 1) + "/" + images.size());
                // Switching page halts any running video on all live pages and restores their
                // overlays.
                mPagerAdapter.stopAllPlay();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one item left, deleting it posts the event and finishes the screen rather
                // than leaving an empty pager.
                if (mPagerAdapter.getCount() == 1) {
                    callDeleteImage(mPagerAdapter.getItem(0));
                    finish();
                } else {
                    // The label is recomputed from the pager's current item and the reduced count
                    // after removal, so deleting one of 5 items shows a denominator of 4.
                    int currPosition = viewPager.getCurrentItem();
                    PrePhotoInfo item = mPagerAdapter.remove(currPosition);
                    callDeleteImage(item);
                    mTxtCurrPosition.setText((viewPager.getCurrentItem() + 1) + "/" + mPagerAdapter.getCount());
                }
            }
        });

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky mode needs API 19. Reapplying it whenever focus returns hides the
        // status and navigation bars again after another window has taken focus.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void callDeleteImage(PrePhotoInfo item) {
        // Only the image path travels with the event, so any subscriber can identify the deleted
        // item only by that path.
        BusProvider.getInstance().post(new DeleteImageEvent(item.getImgUrl()));
    }

    /**
     * The context must be an Activity because of the cast. The list is passed as a Serializable
     * extra, which requires PrePhotoInfo to be Serializable.
     */
    public static void launch(Context context, int requestCode, int position, ArrayList<PrePhotoInfo> imageList) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_IMAGES, imageList);
        intent.putExtra(EXTRA_POSITION, position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter lets the pager destroy its pages, and destroyItem stops each
        // page's VideoView before the activity goes away.
        viewPager.setAdapter(null);
        images = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops videos when the screen leaves the foreground so that playback does not continue
        // behind it.
        mPagerAdapter.stopAllPlay();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    class SamplePagerAdapter extends PagerAdapter {

        /**
         * Holds the same list the activity received, so remove also shrinks images, and the "/n"
         * label uses the same count.
         */
        private List<PrePhotoInfo> mPhotoList = new ArrayList<>();
        /**
         * Filled in instantiateItem and emptied in destroyItem, so stopAllPlay visits only the
         * pages the pager currently holds.
         */
        private List<View> mPageViews = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context mContext;

        public SamplePagerAdapter(Context context, List<PrePhotoInfo> list) {
            this.mContext = context;
            this.mPhotoList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        /**
         * The returned View is the page key; isViewFromObject compares it by identity.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final PrePhotoInfo item = getItem(position);
            View view = mInflater.inflate(R.layout.layout_photo_preview, null);
            container.addView(view);
            mPageViews.add(view);
            ImageView imgView = view.findViewById(R.id.img_view);
            imgView.setImageBitmap(BitmapFactory.decodeFile(item.getImgUrl()));
            final View playVideoWapper = view.findViewById(R.id.rl_video_preview);
            final ImageView playView = view.findViewById(R.id.img_play_video);
            final VideoView videoView = view.findViewById(R.id.video_preview);
            // The wrapper with the still image is shown first in every case. For images, the play
            // button and VideoView are hidden; for videos, the wrapper is made fully opaque and
            // the play button is shown.
            playVideoWapper.setVisibility(View.VISIBLE);
            if (item.isImage()) {
                playView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                videoView.stopPlayback();
            } else {
                playVideoWapper.setAlpha(1f);
                playView.setVisibility(View.VISIBLE);
            }
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alpha 0 means a video on this page is already rendering, so a second tap is
                    // ignored.
                    if (playVideoWapper.getAlpha() == 0f) {
                        return;
                    }
                    videoView.setVisibility(View.VISIBLE);
                    setupVideo(videoView, playVideoWapper, item);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the view from mPageViews and stops its playback before detaching it, so a
            // destroyed page does not keep playing.
            View view = (View) object;
            VideoView videoView = view.findViewById(R.id.video_preview);
            mPageViews.remove(view);
            videoView.stopPlayback();
            container.removeView(view);
        }

        /**
         * Removes by index and notifies the pager, then returns the removed item so the caller can
         * post the delete event.
         */
        public PrePhotoInfo remove(int position) {
            PrePhotoInfo item = mPhotoList.get(position);
            mPhotoList.remove(position);
            notifyDataSetChanged();
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            if (!mPhotoList.contains(object.toString())) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        public PrePhotoInfo getItem(int position) {
            return mPhotoList.get(position);
        }

        /**
         * Resets each live page's wrapper to opaque, so the still image and play button cover the
         * video again, and stops its VideoView.
         */
        public void stopAllPlay() {
            for (View v : mPageViews) {
                VideoView videoView = v.findViewById(R.id.video_preview);
                View wapView = v.findViewById(R.id.rl_video_preview);
                wapView.setAlpha(1f);
                if (videoView != null) {
                    stopPlaybackVideo(videoView);
                }
            }
        }
    }

    /**
     * The listeners are set before setVideoURI so that they are in place when preparation
     * completes; start runs only in onPrepared.
     */
    private void setupVideo(final VideoView mVideoView, final View playVideoWapper, PrePhotoInfo photoInfo) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        // At the first rendered frame, the VideoView background is cleared and the
                        // wrapper is faded to alpha 0 to reveal the video. Alpha 0 is also the
                        // flag that the play button checks.
                        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                            playVideoWapper.setAlpha(0f);
                        }
                        return true;
                    }
                });
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, playback is stopped and the wrapper restored, so the page shows
                // its still image and play button again.
                stopPlaybackVideo(mVideoView);
                playVideoWapper.setAlpha(1f);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error, the VideoView is stopped and hidden. Returning true marks the error as
                // handled, so MediaPlayer does not go on to call the completion listener.
                stopPlaybackVideo(mVideoView);
                mVideoView.setVisibility(View.GONE);
                return true;
            }
        });
        try {
            mVideoView.setVideoURI(Uri.parse(photoInfo.getVideoUrl()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps stopPlayback so that an exception from the player is printed rather than thrown to the
     * caller.
     */
    private void stopPlaybackVideo(VideoView videoView) {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
