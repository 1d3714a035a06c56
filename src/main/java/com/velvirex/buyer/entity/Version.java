/*
 * Carries an update notice: where to download the installer, the file name to save it under, and
 * the update description. The description has only a getter.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 版本更新信息实体
 */
public class Version implements Serializable {

    private String apkUrl;//安装包下载地址
    private String apkName;//安装包保存的文件名
    private String updateDesc;//更新说明

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }
}
