/*
 * Static capture settings that CameraActivity reads; set them before launching it.
 */
package com.cjt2325.cameralibrary.util;

public class Constant {
    /**
     * 最多拍摄数量
     */
    public static int maxCount = 9;
    /**
     * 1：照片+视频，2：仅照片，3：仅视频
     */
    public static int cameraOpt = 1;
}
