/*
 * Holds a Serializable pair of image and video paths for the photo preview and marks the item as
 * an image unless the video path ends in ".mp4".
 */
package com.cjt2325.cameralibrary;

import android.text.TextUtils;

import java.io.Serializable;

public class PrePhotoInfo implements Serializable {
    private String imgUrl;
    private String videoUrl;

    public PrePhotoInfo(String imgUrl, String videoUrl) {
        this.imgUrl = imgUrl;
        this.videoUrl = videoUrl;
        // A null, empty or non-".mp4" video path makes the item an image; "clip.mp4" makes it a
        // video.
        isImage = (TextUtils.isEmpty(videoUrl) || !videoUrl.endsWith(".mp4"));
    }

    private boolean isImage;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isImage() {
        return isImage;
    }
}
