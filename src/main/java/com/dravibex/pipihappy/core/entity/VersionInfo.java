/*
 * Describes an available app version: a download URL, an MD5 value, a max version string and an
 * update text, each mapped from the JSON key above it.
 */
package com.dravibex.pipihappy.core.entity;

import com.dravibex.library.util.json.JsonField;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    /**
     * The fields are public as well as having setters, so code can assign them directly and skip
     * the setters; any check added to a setter will not cover that path.
     */
    @JsonField("down_url")
    public String downUrl;

    @JsonField("app_md5")
    public String appMd5;

    /**
     * maxVer is a String; comparing two of these with String methods orders them by characters, so
     * "1.10" sorts before "1.9".
     */
    @JsonField("max_ver")
    public String maxVer;

    @JsonField("update_desc")
    public String updateDesc;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getMaxVer() {
        return maxVer;
    }

    public void setMaxVer(String maxVer) {
        this.maxVer = maxVer;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "downUrl='" + downUrl + '\'' +
                ", appMd5='" + appMd5 + '\'' +
                ", maxVer='" + maxVer + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                '}';
    }
}
