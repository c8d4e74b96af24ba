/*
 * Stand-in for the PictureSelector library (its served versions are AndroidX with another API): one
 * picked file, its path and mime type. The stand-in does not compress, so no item has a
 * compressed path.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String pictureType;
    private String compressPath;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
