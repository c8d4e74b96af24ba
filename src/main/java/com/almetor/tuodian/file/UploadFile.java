/*
 * Uploads a list of local photo or video paths to Qiniu cloud storage one at a time. It reports
 * progress, the final list of stored keys, or the first error through UploadFileListener. The
 * public uploadFiles starts a recursion on the private overload: each call takes the first path
 * off the list, builds a unique key, uploads it, and on success calls itself again from the
 * completion handler with the keys collected so far. The static block builds the one UploadManager
 * and Auth that every upload shares. Videos get a token from getUpToken that attaches watermark
 * and transcode ops; photos use a plain bucket token.
 */
package com.almetor.tuodian.file;

import com.almetor.tuodian.bean.VerParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.util.Auth;
import com.qiniu.util.StringMap;
import com.qiniu.util.UrlSafeBase64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFile {
    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Debug builds store into a different bucket than release builds, and both the tokens and the
     * saveas target in getUpToken use this name.
     */
    private static final String bucketname = VerParams.isDebug ? "static" : "resource";
    private static final String pipeline = "test1";
    /**
     * Format template for image persistent ops: the single %s receives the URL-safe Base64
     * watermark text from getUpToken, and fopsVideo below follows the same rule.
     */
    private static final String fops = "imageView2/0/q/75|watermark/2/text/%s/font/5a6L5L2T/fontsize/700/fill/I0ZGRkZGRg==/dissolve/100/gravity/SouthEast/dx/10/dy/10|imageslim";
    private static final String fopsVideo = "avthumb/mp4/wmText/%s/wmFontSize/50/wmFontColor/I0ZGRkZGRg==/wmGravityText/North|imageslim";
    /**
     * Appended after the millisecond timestamp in each generated key, so two files named in the
     * same millisecond still differ; it is shared by all calls and never reset.
     */
    private static AtomicInteger atomicInteger = new AtomicInteger();
    private static UploadManager uploadManager;
    private static Auth auth;

    static {
        //<---------------七牛-------------->
        Configuration config = new Configuration.Builder()
                // 分块上传时，每块的大小
                .chunkSize(512 * 1000)
                // 启用分块上传阀值
                .putThreshhold(100 * 1024 * 1024)
                // 重试次数
                .retryMax(3)
                // 设置链接超时
                .connectTimeout(10)
                // 服务器响应超时
                .responseTimeout(60)
                .zone(FixedZone.zone0)
                .build();
        //<---------------七牛-------------->
        uploadManager = new UploadManager(config);
        //密钥配置
        auth = Auth.create(ACCESS_KEY, SECRET_KEY);
    }

    /**
     * The list is consumed in place, since each step removes its first element, so pass a list
     * that is no longer needed elsewhere; count is fixed here as the starting size for progress
     * reports.
     */
    public static void uploadFiles(List<String> list, String watermark, UploadFileListener uploadFileListener) {
        uploadFiles(list, null, watermark, list.size(), uploadFileListener);
    }

    /**
     * result carries the keys from the previous successful step and is null on the first call.
     */
    private static void uploadFiles(final List<String> list, final List<String> result, final String watermark, final int count, final UploadFileListener uploadFileListener) {
        final List<String> keyList = new ArrayList<>();
        if (result != null) {//保存上次递归返回来的值
            keyList.addAll(result);
        }
        // Ends the recursion. When it is reached after uploads, result holds every key in upload
        // order; when the first call gets an empty list, complete receives null.
        if (list.size() == 0) {//循环结束返回
            if (uploadFileListener != null) {
                uploadFileListener.complete(result);
            }
            return;
        }

        String file = list.remove(0);//每次递归移除第一个文件
        String preKey = "";
        //判断文件路径是否以 key+序号+key 标记结尾（路径中的其他key不算）
        if (file.endsWith("key")) {
            int tag = file.lastIndexOf("key", file.length() - 4);
            preKey = file.substring(tag + 3);
            file = file.substring(0, tag);
        }
        //判断上传文件类型
        String suffix = file.endsWith("mp4") ? ".mp4" : ".jpg";
        //重新生成文件名
        final String fileName = preKey + new Date().getTime() + atomicInteger.incrementAndGet() + suffix;
        //上传凭证，填写存储空间的名称；视频由七牛按水印文字处理，照片已在本地加水印
        final String token = suffix.equals(".mp4") ? getUpToken(fileName, watermark) : auth.uploadToken(bucketname);
        //<---------------七牛-------------->
        uploadManager.put(file, fileName, token, new UpCompletionHandler() {
            @Override
            public void complete(final String key, ResponseInfo info, JSONObject res) {
                // On success the key reported by Qiniu is added and the rest of the list is
                // processed; on failure the recursion stops, complete is never called, and the
                // unsent paths stay in list.
                if (info.isOK()) {//上传成功
                    keyList.add(key);
                    uploadFiles(list, keyList, watermark, count, uploadFileListener);
                } else {//上传失败
                    String errorInfo = "图片上传失败";
                    // A broken network is checked before a server error; any other failure keeps
                    // the generic photo-upload message.
                    if (info.isNetworkBroken()) {//错误信息分为：网络问题和服务器问题
                        errorInfo = "网络已断开，请连接网络！";
                    } else if (info.isServerError()) {
                        errorInfo = "服务器异常，请联系管理人员！";
                    }
                    if (uploadFileListener != null) {
                        uploadFileListener.error(errorInfo);
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {//上传进度
                if (uploadFileListener != null) {
                    // The second argument is the 1-based position of the file in flight: with 3
                    // files and one already stored, progress reports (3, 2, percent).
                    uploadFileListener.progress(count, keyList.size() + 1, percent);
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {//是否取消上传
                // Always false, so an upload that has started cannot be cancelled through this
                // signal.
                return false;
            }
        }));
    }

    /**
     * Builds a token bound to key entry that limits the upload to 20 * 1024 * 1024 = 20971520
     * bytes and attaches persistent ops that watermark with text and save the output under the
     * same bucket:key; the token lasts 3600 seconds.
     */
    public static String getUpToken(String entry, String text) {

        // saveas takes the URL-safe Base64 of "bucket:key"; the image and the video op strings
        // share it.
        String pipelineEntry = UrlSafeBase64.encodeToString(bucketname + ":" + entry);
        //文字
        String encodeText = UrlSafeBase64.encodeToString(text);

        String imageUrl = String.format(fops, encodeText) + "|saveas/" + pipelineEntry;
        String VideoUrl = String.format(fopsVideo, encodeText) + "|saveas/" + pipelineEntry;
        // Both op chains are built, but only the one matching the key's suffix goes into
        // persistentOps.
        StringMap putPolicy = new StringMap().put("fsizeLimit", 20 * 1024 * 1024)
                .put("persistentOps", entry.endsWith(".mp4") ? VideoUrl : imageUrl);
        //上传凭证，填写存储空间的名称
        return auth.uploadToken(bucketname, entry, 3600, putPolicy, true);
    }

    /**
     * A run ends with either complete or one error call; progress may fire many times before that.
     */
    public interface UploadFileListener {

        void complete(List<String> key);

        /**
         * 各种错误信息
         *
         * @param error
         */
        void error(String error);

        /**
         * count is the total number of files, and successCount is the 1-based index of the file
         * being uploaded.
         */
        void progress(int count, int successCount, double percent);
    }
}
