/*
 * Holds one captured item, either a picture alone or a picture plus a video, and carries it
 * between activities as a Parcelable. The constructor sets type to 2 whenever a non-empty video
 * path is given; otherwise type keeps its default of 1. getDuration turns the millisecond count
 * into a "0:ss" label. writeToParcel and the Parcel constructor must write and read the fields in
 * the same order.
 */
package com.cjt2325.cameralibrary;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaInfo implements Parcelable {
    private String picPath;
    private String videoPath;
    /**
     * 1 marks a picture and 2 a video; the preview grid shows the video flag and duration only for
     * 2.
     */
    private int type = 1;
    private int duration;
    private boolean isChecked;
    private String videoThumb;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Uses whole seconds only and pads one-digit values: 5000 ms gives "0:05" and 42000 ms gives
     * "0:42".
     */
    public String getDuration() {
        if (duration / 1000 < 10) {
            return "0:" + "0" + duration / 1000;
        }
        return "0:" + duration / 1000;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getType() {
        return type;
    }

    public MediaInfo(String picPath, String videoPath, int duration, String videoThumb) {
        this.picPath = picPath;
        this.videoPath = videoPath;
        this.duration = duration;
        // TextUtils.isEmpty treats both null and "" as empty, so either one keeps the item a
        // picture with no thumbnail stored.
        if (!TextUtils.isEmpty(videoPath)) {
            type = 2;
            this.videoThumb = videoThumb;
        }
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "picPath='" + picPath + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", type=" + type +
                '}';
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads in the same order writeToParcel writes: picPath, videoPath, type, duration, then the
     * checked flag as a byte.
     */
    protected MediaInfo(Parcel in) {
        picPath = in.readString();
        videoPath = in.readString();
        type = in.readInt();
        duration = in.readInt();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picPath);
        dest.writeString(videoPath);
        dest.writeInt(type);
        dest.writeInt(duration);
        // Stored as one byte, 1 for checked and 0 otherwise; the Parcel constructor treats any
        // non-zero byte as checked.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
