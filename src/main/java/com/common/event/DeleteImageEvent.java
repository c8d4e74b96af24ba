/*
 * CameraActivity compares this path with each item's picture path.
 */
package com.common.event;

/**
 * 预览页删除了一张图片（图片路径）
 */
public class DeleteImageEvent {
    private String path;

    public DeleteImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
