/*
 * Base screen that keeps a single location fix, listens for network changes and runs a capture,
 * watermark and upload flow for photos and videos. onCreate subscribes to connectivity and builds
 * a one-shot location client, but a fix is only requested in onRequestPermissionsResult once
 * coarse location is granted; LocationListener then fills the public position fields and calls
 * locationRefresh. showActionSheetDialog sets the capture mode, then either the gallery picker or,
 * after permissions, CameraActivity opens. onActivityResult turns camera results into tagged paths
 * for uploadFiles, which watermarks images, uploads them and reports through
 * onUpdate2QiNiuSuccessful. Subclasses override the empty hooks netWorkChange, locationRefresh and
 * onUpdate2QiNiuSuccessful.
 */
package com.almetor.tuodian;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cjt2325.cameralibrary.MediaInfo;
import com.cjt2325.cameralibrary.util.Constant;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.util.ShuiYin;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.almetor.tuodian.camera.CameraActivity;
import com.almetor.tuodian.dialog.UploadFileDialog;
import com.almetor.tuodian.file.UploadFile;
import com.almetor.tuodian.util.AmapUtil;
import com.almetor.tuodian.util.LogUtil;
import com.almetor.tuodian.util.PermissionUtil;
import com.almetor.tuodian.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 基类
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * Last known position and address; they stay at 0.0 and "" until a successful fix, and are
     * reset to these after a failed one, so navigation and watermarks may use them.
     */
    public double mLatitude = 0.0;
    public double mLongitude = 0.0;
    public String mCity = "";
    public String mAddress = "";
    public AMapLocationClient mapLocationClient;
    private AMapLocationListener mLocationListener;
    private Subscription mNetChangeSubscribe;
    /**
     * 1 << 12 is 4096, the request code CameraActivity is launched with and that onActivityResult
     * checks.
     */
    public static final int TAKE_PICTURE_REQUEST_CODE = 1 << 12;// 拍照/摄像请求码
    /**
     * Set only by type "5" in showActionSheetDialog; it limits the gallery to one image and makes
     * uploadFiles skip the watermark.
     */
    private boolean isAvatar;//是否是头像
    /**
     * Request code 0x101 (257); onRequestPermissionsResult only starts locating for this code.
     */
    public static final int LOCATION_CODE = 0x101;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetChangeListener();
        setStatusBarColor("#ffffff", "0");
        // The client is created here but not started; startLocation is called only after the
        // location permission result arrives.
        mapLocationClient = new AMapLocationClient(this);
        mapLocationClient.setLocationOption(getAMapLocationOption());
        mLocationListener = new LocationListener();
        mapLocationClient.setLocationListener(mLocationListener);
    }

    /**
     * One-shot, high-accuracy mode with address lookup, so each startLocation yields a single
     * callback carrying city and address text.
     */
    private AMapLocationClientOption getAMapLocationOption() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        return locationOption;
    }

    /**
     * 弹出选择地图方式
     *
     * @param besidesAddress
     * @param besidesLatitude
     * @param besidesLongitude
     */
    public void showNavigationDialog(final String besidesAddress, final String besidesLatitude, final String besidesLongitude) {
        // Destination coordinates are passed as strings while the start point comes from
        // mLatitude/mLongitude, which are 0.0 if no fix has arrived yet.
        final List<String> list = AmapUtil.isAvilibleList(this);
        // With no supported map app installed the call goes to AmapUtil.avilbleGaodeMap instead of
        // showing a chooser.
        if (list.size() == 0) {
            AmapUtil.avilbleGaodeMap(this);
        } else if (list.size() == 1) {
            String map = list.get(0);
            if (map.equals(AmapUtil.GAODE))
                AmapUtil.goToGaodeNaviActivity(this, mLatitude, mLongitude, besidesAddress, besidesLatitude, besidesLongitude, 2);
            else if (map.equals(AmapUtil.BAIDU))
                AmapUtil.goToBaiduNaviActivity(this, mLatitude, mLongitude, besidesAddress, "driving");
            else if (map.equals(AmapUtil.TENCENT))
                AmapUtil.goToTenCentNaviActivity(this, mLatitude, mLongitude, besidesAddress, besidesLatitude, besidesLongitude, "drive");
        } else {
            // Labels are added in a fixed Gaode, Baidu, Tencent order whatever the order of list,
            // and the click handler maps a label back to its app, so labels and the checks below
            // must match exactly.
            final List<String> dialogList = new ArrayList<>();
            if (list.contains(AmapUtil.GAODE)) {
                dialogList.add("高德地图");
            }
            if (list.contains(AmapUtil.BAIDU)) {
                dialogList.add("百度地图");
            }
            if (list.contains(AmapUtil.TENCENT)) {
                dialogList.add("腾讯地图");
            }
            final ActionSheetDialog dialog = new ActionSheetDialog(BaseActivity.this, dialogList.toArray(new String[dialogList.size()]), null);
            dialog.isTitleShow(false).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String map = dialogList.get(position);
                    if ("高德地图".equals(map)) {
                        AmapUtil.goToGaodeNaviActivity(BaseActivity.this, mLatitude, mLongitude, besidesAddress, besidesLatitude, besidesLongitude, 2);
                    } else if ("百度地图".equals(map)) {
                        AmapUtil.goToBaiduNaviActivity(BaseActivity.this, mLatitude, mLongitude, besidesAddress, "driving");
                    } else if ("腾讯地图".equals(map)) {
                        AmapUtil.goToTenCentNaviActivity(BaseActivity.this, mLatitude, mLongitude, besidesAddress, besidesLatitude, besidesLongitude, "drive");
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Label put into the watermark text; reset to the camera label on each sheet and switched to
     * the album label when the gallery is chosen.
     */
    private String takePhotoType = "(拍照上传)";
    /**
     * Passed to the picker so earlier choices show as selected.
     */
    protected List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Type "1" is photo only, "2" video only, "3" and "0" both, "5" a single avatar image; only
     * "0" and "5" offer an album row, so position 1 is reachable just for them. The static
     * Constant.cameraOpt and Constant.maxCount are set here and stay in effect for the next camera
     * launch.
     */
    public void showActionSheetDialog(String type) {
        takePhotoType = "(拍照上传)";
        isAvatar = false;
        String[] cameraMenu = null;
        Constant.maxCount = 9;
        switch (type) {
            case "1":
                Constant.cameraOpt = 2;
                cameraMenu = new String[]{"拍摄（仅照片）"};
                break;
            case "2":
                Constant.cameraOpt = 3;
                cameraMenu = new String[]{"拍摄（仅视频）"};
                break;
            case "3":
                Constant.cameraOpt = 1;
                cameraMenu = new String[]{"拍摄（照片+视频）"};
                break;
            case "0":
                Constant.cameraOpt = 1;
                cameraMenu = new String[]{"拍摄（照片+视频）", "选取相册（照片+视频）"};
                break;
            case "5":
                Constant.cameraOpt = 2;
                isAvatar = true;
                Constant.maxCount = 1;
                cameraMenu = new String[]{"拍摄", "相册"};
                break;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, cameraMenu, null);
        dialog.layoutAnimation(null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    takePhotoType = "(从相册中上传)";
                    pickMultiple();
                } else if (position == 0) {
                    requestCamearPermissions();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 色值
     * @param style 0：状态栏深色文字 其他：浅色文字
     */
    public void setStatusBarColor(String color, String style) {
        // Only on API 23 and above, where a light status bar with dark text exists; older devices
        // keep the default bar. Color.parseColor throws IllegalArgumentException on a string it
        // cannot parse, e.g. one without a leading "#".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//需要设置这个才能设置状态栏颜色
            window.setStatusBarColor(Color.parseColor(color));
            if ("0".equals(style)) {
                // setSystemUiVisibility replaces all UI flags, so this also clears any fullscreen
                // or navigation flags set on the decor view.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * 隐藏或显示状态栏
     *
     * @param status show 显示 ，其他隐藏
     */
    public void statusBar(String status) {
        Window window = getWindow();
        if ("show".equals(status)) {
            //显示
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //隐藏
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 请求拍照权限
     *
     * @return
     */
    protected boolean requestCamearPermissions() {
        // The three permissions are requested together and granted is true only if all are, so
        // refusing any one leads to the settings prompt instead of the camera.
        new RxPermissions(this).request(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA"
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    CameraActivity.launch(BaseActivity.this, TAKE_PICTURE_REQUEST_CODE);
                } else {
                    refuseCamearPermissions();
                }
            }
        });
        // The outcome arrives later in the subscriber, so the returned value carries no permission
        // state.
        return false;
    }

    /**
     * 拒绝拍照权限
     */
    private void refuseCamearPermissions() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请开启拍照、录音和存储权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.goToPermissionPage(BaseActivity.this);
                    }
                })
                .create()
                .show();
    }

    /**
     * 多选
     */
    public void pickMultiple() {
        // The limit is 1 image for avatars and 9 items otherwise, set here independently of
        // Constant.maxCount. The selection comes back through onActivityResult with request code
        // 188.
        PictureSelector.create(this)
                .openGallery(isAvatar ? PictureMimeType.ofImage() : PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(isAvatar ? 1 : 9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .imageFormat(".JPEG")
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .circleDimmedLayer(false)
                .freeStyleCropEnabled(true)
                .openClickSound(false)
                .selectionMedia(selectList)
                .videoMaxSecond(16)
                .videoMinSecond(2)
                .cropCompressQuality(90)
                .minimumCompressSize(256)
                .recordVideoSecond(15)
                .forResult(188);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result for ACCESS_COARSE_LOCATION under LOCATION_CODE is acted on; a denial shows
        // a toast and opens the app's permission page, a grant starts the one-shot fix.
        if (LOCATION_CODE == requestCode && permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if ("android.permission.ACCESS_COARSE_LOCATION".equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show(this, "拒绝获取位置信息，部分功能不可用。请到应用权限管理中心打开");
                        PermissionUtil.goToPermissionPage(BaseActivity.this);
                    } else {
                        mapLocationClient.startLocation();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PICTURE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the camera screen is expected to return the EXTRA_FILES list.
                List<MediaInfo> infoList = data.getParcelableArrayListExtra(CameraActivity.EXTRA_FILES);
                if (infoList.size() == 0)
                    return;
                List<String> list = new ArrayList<>();
                // i counts every item, photos included, so a photo then a video gives "/p.jpg",
                // "/v.mp4key1key" and "/c.jpgkey1key", linking the video to its cover by 1.
                int i = 0;
                for (MediaInfo info : infoList) {
                    // 类型 1 为照片，其余为视频（视频与其封面图共用同一序号标记）
                    if (info.getType() == 1) {
                        list.add(info.getPicPath());
                    } else {
                        list.add(info.getVideoPath() + "key" + i + "key");
                        list.add(info.getPicPath() + "key" + i + "key");
                    }
                    i++;
                }
                uploadFiles(list);
            }
        }
    }

    /**
     * Each path may carry a trailing "key<n>key" tag from onActivityResult. Videos keep their
     * tagged string unchanged; images are watermarked unless isAvatar, and the tag is put back on
     * the watermarked copy so the pairing survives the upload.
     */
    protected void uploadFiles(List<String> list) {
        // The date and address are captured once, so every file in the batch gets the same
        // watermark text even if a new fix arrives during upload.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        final Date date = new Date(System.currentTimeMillis());
        final String address = mAddress;
        final String waterStr = sdf.format(date) + " " + takePhotoType + "\n" + address;
        final UploadFileDialog uploadFileDialog = new UploadFileDialog(this);
        uploadFileDialog.show();
        List<String> files = new ArrayList<>();
        for (String filePath : list) {
            String index = "";
            String path = filePath;
            // "/a.jpgkey2key" gives the file path "/a.jpg" and its pairing index "2". The tag is
            // found from the end, so a "key" inside a folder or file name stays in the path.
            if (filePath.endsWith("key")) {
                // The search starts at length - 4, just before the closing "key": for
                // "/a.jpgkey2key" (length 13) it starts at 9 and finds the opening tag at 6,
                // giving the index substring(9, 10) and the path substring(0, 6).
                int tag = filePath.lastIndexOf("key", filePath.length() - 4);
                index = filePath.substring(tag + 3, filePath.length() - 3);
                path = filePath.substring(0, tag);
            }
            // A video is matched by the ".mp4" extension only; every other file is decoded as a
            // bitmap for watermarking.
            if (path.endsWith(".mp4")) {
                files.add(filePath);
            } else {
                if (isAvatar) {
                    files.add(path);
                } else {
                    String watermarkPath = FileUtil.saveWatermarkBitmap(this, ShuiYin.createWatermark(this, BitmapFactory.decodeFile(path), waterStr), path);
                    if (!TextUtils.isEmpty(index))
                        watermarkPath = watermarkPath + "key" + index + "key";
                    files.add(watermarkPath);
                }
            }
        }
        UploadFile.uploadFiles(files, waterStr, new UploadFile.UploadFileListener() {
            @Override
            public void progress(int filesize, int uploadFile, double progress) {
                // The fraction becomes a whole percent by truncation, e.g. 0.456 shows as 45, next
                // to a count such as "2/5".
                uploadFileDialog.progress(uploadFile + "/" + filesize, (int) (progress * 100));
            }

            @Override
            public void complete(final List<String> list) {
                uploadFileDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The time handed to the hook drops the seconds, unlike the watermark, but
                        // comes from the same captured date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        onUpdate2QiNiuSuccessful(list, sdf.format(date), address);
                    }
                });
            }

            @Override
            public void error(final String msg) {
                uploadFileDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Hook for subclasses, run on the UI thread with the list UploadFile returns, the upload time
     * and the address captured when the upload began.
     */
    protected void onUpdate2QiNiuSuccessful(List<String> list, String time, String address) {

    }

    /**
     * 注册网络变化监听
     */
    private void registerNetChangeListener() {
        // Any earlier subscription is dropped first so a repeated call never leaves two listeners
        // calling netWorkChange.
        if (mNetChangeSubscribe != null && !mNetChangeSubscribe.isUnsubscribed()) {
            mNetChangeSubscribe.unsubscribe();
        }
        ReactiveNetwork.create();
        mNetChangeSubscribe = ReactiveNetwork.observeNetworkConnectivity(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity connectivity) {
                        // Only CONNECTED and DISCONNECTED reach netWorkChange; intermediate states
                        // such as CONNECTING are ignored. Results are delivered on the main
                        // thread.
                        if (connectivity.getState() == NetworkInfo.State.CONNECTED) {
                            netWorkChange(true);
                        } else if (connectivity.getState() == NetworkInfo.State.DISCONNECTED) {
                            netWorkChange(false);
                        }
                    }
                });
    }

    /**
     * 网络变化
     *
     * @param isConnect
     */
    protected void netWorkChange(boolean isConnect) {
    }

    protected void locationRefresh() {
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed and the location client released before super.onDestroy so that no
        // callback reaches a destroyed activity.
        if (mNetChangeSubscribe != null && !mNetChangeSubscribe.isUnsubscribed()) {
            mNetChangeSubscribe.unsubscribe();
        }
        mapLocationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * Divides by the font scale and rounds half up, e.g. 40 px at scaledDensity 3.0 gives 13.33 +
     * 0.5, truncated to 13.
     */
    public int px2sp(int pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public class LocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            int errorCode = location.getErrorCode();
            LogUtil.i("定位状态码：" + errorCode);
            if (errorCode == 0) {
                LogUtil.i("当前位置：" + location.getCity() + "," + location.getAddress() + "<" + location.getLatitude() + "," + location.getLongitude() + ">");
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mCity = location.getCity();
                mAddress = location.getAddress();
            } else {
                mLatitude = 0.0;
                mLongitude = 0.0;
                mCity = "";
                mAddress = "";
                ToastUtil.show(getApplicationContext(), "定位异常，请检查网络及权限");
            }
            locationRefresh();
        }
    }
}
