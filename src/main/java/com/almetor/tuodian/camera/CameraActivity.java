/*
 * Collects photos and videos taken one at a time by the device's camera app into mList and returns
 * them to the caller as MediaInfo items. Each capture hands the camera app a FileProvider URI for
 * a new file kept in mOutFile, and onActivityResult turns that file into a MediaInfo, adding a
 * saved cover frame and a duration for videos. The thumbnail strip is given mList after every
 * change; a tap opens the pager preview, a long press opens the grid, whose result replaces the
 * list, and DeleteImageEvent posts on the shared bus remove single items. Constant.cameraOpt and
 * Constant.maxCount are static and must be set before launch, since onCreate and capture read
 * them.
 */
package com.almetor.tuodian.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.almetor.tuodian.R;
import com.almetor.tuodian.util.ToastUtil;
import com.cjt2325.cameralibrary.MediaInfo;
import com.cjt2325.cameralibrary.NineImagePreviewActivity;
import com.cjt2325.cameralibrary.PhotoPreviewActivity;
import com.cjt2325.cameralibrary.PrePhotoInfo;
import com.cjt2325.cameralibrary.ThumbView;
import com.cjt2325.cameralibrary.util.Constant;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.common.event.BusProvider;
import com.common.event.DeleteImageEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拍照/摄像：交给系统相机拍摄，结果以 EXTRA_FILES 返回
 */
public class CameraActivity extends AppCompatActivity {
    /**
     * Key of the result extra: the ArrayList of MediaInfo in the order it was taken.
     */
    public static final String EXTRA_FILES = "EXTRA_FILES";
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_PREVIEW = 3;
    private static final int REQUEST_NINE = 4;

    private ArrayList<MediaInfo> mList = new ArrayList<>();
    private ThumbView mThumbView;
    /**
     * Target of the capture in progress; onActivityResult reads it, so it must still point at the
     * file handed to the camera app.
     */
    private File mOutFile;

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        View btnPhoto = findViewById(R.id.btn_photo);
        View btnVideo = findViewById(R.id.btn_video);
        // 1：照片+视频，2：仅照片，3：仅视频
        btnPhoto.setVisibility(Constant.cameraOpt == 3 ? View.GONE : View.VISIBLE);
        // Any cameraOpt other than 2 or 3 shows both buttons.
        btnVideo.setVisibility(Constant.cameraOpt == 2 ? View.GONE : View.VISIBLE);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PHOTO);
            }
        });
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO);
            }
        });
        mThumbView = findViewById(R.id.thumb_view);
        mThumbView.setData(mList);
        mThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.isEmpty())
                    return;
                ArrayList<PrePhotoInfo> images = new ArrayList<>();
                for (MediaInfo info : mList) {
                    images.add(new PrePhotoInfo(info.getPicPath(), info.getVideoPath()));
                }
                // The start index is the last item, so with three captures the pager opens at
                // index 2.
                PhotoPreviewActivity.launch(CameraActivity.this, REQUEST_PREVIEW, images.size() - 1, images);
            }
        });
        mThumbView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mList.isEmpty())
                    NineImagePreviewActivity.launch(CameraActivity.this, mList, REQUEST_NINE);
                // Returning true consumes the long press even when the list is empty, so no click
                // follows it.
                return true;
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_FILES, mList));
                finish();
            }
        });
        BusProvider.getInstance().register(this);
    }

    private void capture(String action, String suffix, int requestCode) {
        // With maxCount 1 and one item taken, a further tap only toasts 最多只能拍摄1个 and starts no
        // activity.
        if (mList.size() >= Constant.maxCount) {
            ToastUtil.show(this, "最多只能拍摄" + Constant.maxCount + "个");
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        mOutFile = new File(dir, System.currentTimeMillis() + suffix);
        // The authority is the package name plus .fileprovider and must match a declared
        // FileProvider, or getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mOutFile);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves mList and the thumbnails untouched.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_PHOTO) {
            mList.add(new MediaInfo(mOutFile.getPath(), null, 0, null));
        } else if (requestCode == REQUEST_VIDEO) {
            String videoPath = mOutFile.getPath();
            Bitmap cover = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            // A null dir puts the cover in the public Pictures/cameralibrary folder, under a new
            // name each time.
            String coverPath = FileUtil.saveBitmap(null, "cover", cover);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // Duration in milliseconds: metadata 8000 gives 8000, which CameraTest reads back from
            // getDuration as 0:08.
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The cover path serves as both the picture path and the cover, so onDeleteImage
            // matches a video by its cover.
            mList.add(new MediaInfo(coverPath, videoPath, duration, coverPath));
        } else if (requestCode == REQUEST_NINE) {
            // The grid answers with the whole remaining list under EXTRA_DATA, which replaces
            // mList rather than being merged into it.
            mList = data.getParcelableArrayListExtra("EXTRA_DATA");
        }
        mThumbView.setData(mList);
    }

    @Subscribe
    public void onDeleteImage(DeleteImageEvent event) {
        for (int i = 0; i < mList.size(); i++) {
            // Only the first item whose picture path equals the event path is removed.
            if (mList.get(i).getPicPath().equals(event.getPath())) {
                mList.remove(i);
                break;
            }
        }
        mThumbView.setData(mList);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
