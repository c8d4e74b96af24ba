/*
 * Launches navigation in an installed third-party map app (Gaode, Baidu or Tencent). Each launcher
 * builds that app's URI scheme string and fires an ACTION_VIEW intent pinned to its package.
 * isAvilibleMap and isAvilibleList find which of the three are present, and avilbleGaodeMap sends
 * the user to the app market. Baidu's launcher converts the origin with GCJ02ToBD09 first, while
 * Gaode and Tencent receive the coordinates unchanged.
 */
package com.almetor.tuodian.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AmapUtil {

    // π * 3000 / 180
    private static double x_PI = 52.35987755982988;
    //腾讯key
    public static final String QQMAP_KEY = "YOUR_QQMAP_KEY";
    //腾讯地图下载页面
    public static final String LOAD_QQMAP = "https://pr.map.qq.com/j/tmap/download?key=" + QQMAP_KEY;
    //本应用标识（百度地图 src 参数）
    public static final String MYAPP = "andr.example.app";
    //腾讯地图包名
    public static final String TENCENT = "com.tencent.map";
    //百度地图包名
    public static final String BAIDU = "com.baidu.BaiduMap";
    //高德地图包名
    public static final String GAODE = "com.autonavi.minimap";


    /**
     * 使用intent启动高德地图开始导航
     *
     * @param targetPOIName 终点名字
     * @param lat           纬度
     * @param lon           经度
     */
    public static void goToGaodeNaviActivity(Context context, String targetPOIName, String lat, String lon) {
        // poiname is added only for a non-empty name and is URI-encoded; lat and lon are appended
        // as given, and dev=0 tells Gaode they are not raw GPS.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=dianchi");
        if (!TextUtils.isEmpty(targetPOIName)) {
            stringBuffer.append("&poiname=");
            stringBuffer.append(Uri.encode(targetPOIName));
        }
        stringBuffer.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=0&style=2");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        // Pinning the package keeps other handlers out; if the app is missing, startActivity
        // throws ActivityNotFoundException, so check installation before calling.
        intent.setPackage(GAODE);
        context.startActivity(intent);
    }

    /**
     * 使用intent启动高德地图开始导航
     *
     * @param slat      起点纬度
     * @param slon      起点经度
     * @param dname     终点名字
     * @param dlat      终点纬度
     * @param Dlon      终点经度
     * @param Travelway 出行方式  	0：驾车, 1:公交, 2:步行, 3:骑车
     */
    public static void goToGaodeNaviActivity(Context context, double slat, double slon, String dname, String dlat, String Dlon, int Travelway) {
        // Route variant: the origin is the numeric slat/slon labelled "我的位置", the destination
        // coordinates pass through as strings, and only dname is URI-encoded.
        StringBuffer buffer = new StringBuffer("androidamap://route?sourceApplication=dianchi")
                .append("&slat=").append(slat)
                .append("&slon=").append(slon)
                .append("&sname=").append("我的位置")
                .append("&dlat=").append(dlat)
                .append("&dlon=").append(Dlon)
                .append("&dname=").append(Uri.encode(dname))
                .append("&t=").append(Travelway)
                .append("&dev=0")//lat,lon是否为GPS
                .append("&m=0")//算路方式， 0：速度快；1：费用少；2：路程短；3:不走高速
                .append("&showType=1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buffer.toString()));
        intent.setPackage(GAODE);
        context.startActivity(intent);
    }

    /**
     * @param olat 起点纬度
     * @param olon 起点经度
     * @param dname 终点名字
     * @param driving_mode 出行方式
     */
    public static void goToBaiduNaviActivity(Context context, double olat, double olon, String dname, String driving_mode) {
        // GCJ02ToBD09 takes (longitude, latitude) and returns [lng, lat], so the arguments are
        // swapped here and latlng[1] is written before latlng[0] to give Baidu "lat,lng".
        Double[] latlng = GCJ02ToBD09(olon, olat);
        // The destination is sent as a name only, with no coordinates.
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?")
                .append("origin=name:")
                .append("我的位置")
                .append("|latlng:")
                .append(latlng[1])
                .append(",")
                .append(latlng[0])
                .append("&destination=")
                .append(Uri.encode(dname))
                .append("&mode=")
                .append(driving_mode)
                .append("&src=")
                .append(MYAPP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        intent.setPackage(BAIDU);
        context.startActivity(intent);
    }

    /**
     * @param fromLat   起点纬度
     * @param fromLng  起点经度
     * @param toName 终点名字
     * @param toLat  终点纬度
     * @param toLng  终点经度
     * @param type   出行方式
     */
    public static void goToTenCentNaviActivity(Context context, double fromLat, double fromLng, String toName, String toLat, String toLng, String type) {
        // Tencent gets the unconverted origin numbers and the destination strings, and QQMAP_KEY
        // goes in as referer.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?")
                .append("type=")
                .append(type)
                .append("&from=")
                .append("我的位置")
                .append("&fromcoord=")
                .append(fromLat)
                .append(",")
                .append(fromLng)
                .append("&to=")
                .append(Uri.encode(toName))
                .append("&tocoord=")
                .append(toLat)
                .append(",")
                .append(toLng)
                .append("&referer=")
                .append(QQMAP_KEY);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        intent.setPackage(TENCENT);
        context.startActivity(intent);
    }

    /**
     * 坐标转换 GCJ02->百度坐标系(BD09)
     */
    public static Double[] GCJ02ToBD09(Double x, Double y) {
        // x is longitude and y latitude; the point is turned into polar form (z, theta), nudged by
        // tiny sin/cos terms, then shifted by 0.0065 and 0.006. Example: x = 0, y = 0 gives z = 0
        // and theta = 0.000003, so the result is [0.0065, 0.006].
        Double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_PI);
        Double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_PI);
        Double x1 = z * Math.cos(theta) + 0.0065;
        Double y1 = z * Math.sin(theta) + 0.006;
        return new Double[]{x1, y1};
    }

    /**
     * 判断可安装导航的地图
     * 判断百度、高德、腾讯地图是否安装
     *
     * @return
     */
    public static String isAvilibleMap() {
        // Checks in a fixed order and returns only the first one found: Gaode, then Baidu, then
        // Tencent; null means none of the three has a data directory.
        if (SystemUtil.isInstallByRead(GAODE)) {
            return GAODE;
        } else if (SystemUtil.isInstallByRead(BAIDU)) {
            return BAIDU;
        } else if (SystemUtil.isInstallByRead(TENCENT)) {
            return TENCENT;
        } else {
            return null;
        }
    }

    /**
     * 循环遍历获取已安装的包名列表
     */
    public static List<String> isAvilibleList(Context context) {
        // Unlike isAvilibleMap this asks PackageManager; the result follows the order of the
        // installed-package list and is empty, not null, when none is found.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> list = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                if (packageName.equals(BAIDU)) {
                    list.add(BAIDU);
                } else if (packageName.equals(GAODE)) {
                    list.add(GAODE);
                } else if (packageName.equals(TENCENT)) {
                    list.add(TENCENT);
                }
            }
        }
        return list;
    }

    /**
     * 打开应用市场的高德地图页面
     *
     * @param context
     */
    public static void avilbleGaodeMap(Context context) {
        // Any failure, such as no app handling market: URIs, falls back to a toast asking the user
        // to download Gaode from the store.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + GAODE));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context.getApplicationContext(), "请到应用市场下载高德地图");
        }
    }

}
