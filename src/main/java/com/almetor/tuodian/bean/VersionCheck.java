/*
 * Serializable holder for one version-check result: target version, the title and text of the
 * update prompt, the download URL and a checksum, plus two integer flags read back as booleans.
 * getTest builds a fixed sample with every field set.
 */
package com.almetor.tuodian.bean;

import java.io.Serializable;

public class VersionCheck implements Serializable{

    private String md5;
    private String version;
    private String title;
    private String contents;
    /**
     * Read through isUpdate(); only the value 1 counts as true, so 0, 2 or -1 all mean no update.
     */
    private int isUpdate;
    /**
     * Same rule through isForce(): only 1 forces the update.
     */
    private int isForce;
    private String downloadUrl;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * The getter and setter differ in type: the setter takes the raw int, the getter reports
     * whether it equals 1.
     */
    public boolean isUpdate() {
        return isUpdate == 1;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isForce() {
        return isForce == 1;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        // md5 is left out of this text.
        return "VersionCheck{" +
                "version='" + version + '\'' +
                ", title='" + title + '\'' +
                ", contents='" + contents + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", isUpdate=" + isUpdate +
                ", isForce=" + isForce +
                '}';
    }

    /**
     * Sample with isUpdate 1 and isForce 0, so isUpdate() returns true and isForce() returns
     * false; the contents are a long text split into many lines by newlines.
     */
    public static VersionCheck getTest(){
        VersionCheck versionCheck = new VersionCheck();
        versionCheck.setTitle("新版上线啦");
        versionCheck.setContents("1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n1\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u52301\u3001\u9996\u9875\u5927\u6539\u7248\n2\u3001\u53ea\u6709\u4f60\u60f3\u4e0d\u5230");
        versionCheck.setDownloadUrl("http://www.download.example:18000/storage/mobile/app_t.apk");
        versionCheck.setIsForce(0);
        versionCheck.setIsUpdate(1);
        versionCheck.setVersion("v5.0.0");
        versionCheck.setMd5("e90cae46f0ab8a2b785a3c0e97e7398f");
        return versionCheck;
    }

}
