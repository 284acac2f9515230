/*
 * Request body that describes the user and the device. It holds the caller-supplied id, version,
 * platform, premium, region and country. It also holds fields the constructor reads from the
 * Android Build class and the shared CheatsPostObject. The device fields are captured once, at
 * construction.
 */
package com.synotor.trueorfalse.api.post;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.utils.StringUtils;

public class UserPostObject {
    @SerializedName("id")
    Long id;

    @SerializedName("version")
    String version;

    @SerializedName("platform")
    String platform;

    @SerializedName("premium")
    String premium;

    @SerializedName("region")
    String region;

    @SerializedName("country")
    String country;

    @SerializedName("deviceBrand")
    String deviceBrand;

    @SerializedName("deviceModel")
    String deviceModel;

    @SerializedName("deviceVersion")
    String deviceVersion;

    @SerializedName("deviceRoot")
    String deviceRoot;

    @SerializedName("appDebug")
    String appDebug;

    @SerializedName("appCheats")
    CheatsPostObject appCheats;

    public UserPostObject(Long id, String version, String platform, String premium, String region, String country) {
        this.id = id;
        this.version = version;
        this.platform = platform;
        this.premium = premium;
        this.region = region;
        this.country = country;

        this.deviceBrand = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        // A missing release string is replaced by "-"; for example, a null release with SDK_INT 21
        // gives "- (21)".
        this.deviceVersion = (release == null ? "-" : release) + " (" + Build.VERSION.SDK_INT + ")";
        // Sent as the string "yes" or "no" rather than as a JSON boolean.
        this.deviceRoot = StringUtils.isDeviceRooted() ? "yes" : "no";
        // appDebug is the constant "no" for every instance.
        this.appDebug = "no";
        this.appCheats = CheatsPostObject.build();
    }
}
