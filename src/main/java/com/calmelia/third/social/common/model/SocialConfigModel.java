/*
 * Holds the credentials for the social channels and the enableStatics flag. The credentials are a
 * global id/key pair plus QQ, WeChat and Sina id/key pairs. The class is Parcelable, so one
 * configuration can be flattened into a Parcel and rebuilt elsewhere. A Parcel carries values by
 * position, not by name. So writeToParcel and the Parcel constructor must handle the fields in the
 * same order.
 */
package com.calmelia.third.social.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialConfigModel implements Parcelable {

    private String globalAppId;

    private String globalAppKey;

    private String QQAppId;

    private String QQAppKey;

    private String wechatAppId;

    private String wechatAppKey;

    private String sinaAppId;

    private String sinaAppKey;

    private boolean enableStatics;

    public String getGlobalAppId() {
        return globalAppId;
    }

    public void setGlobalAppId(String globalAppId) {
        this.globalAppId = globalAppId;
    }

    public String getGlobalAppKey() {
        return globalAppKey;
    }

    public void setGlobalAppKey(String globalAppKey) {
        this.globalAppKey = globalAppKey;
    }

    public String getQQAppId() {
        return QQAppId;
    }

    public void setQQAppId(String QQAppId) {
        this.QQAppId = QQAppId;
    }

    public String getQQAppKey() {
        return QQAppKey;
    }

    public void setQQAppKey(String QQAppKey) {
        this.QQAppKey = QQAppKey;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWechatAppKey() {
        return wechatAppKey;
    }

    public void setWechatAppKey(String wechatAppKey) {
        this.wechatAppKey = wechatAppKey;
    }

    public String getSinaAppId() {
        return sinaAppId;
    }

    public void setSinaAppId(String sinaAppId) {
        this.sinaAppId = sinaAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }

    public void setSinaAppKey(String sinaAppKey) {
        this.sinaAppKey = sinaAppKey;
    }

    public boolean isEnableStatics() {
        return enableStatics;
    }

    public void setEnableStatics(boolean enableStatics) {
        this.enableStatics = enableStatics;
    }

    /**
     * Zero means the parcel holds no file descriptors, only eight strings and one byte.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight strings and then one byte, in the order the Parcel constructor reads them
        // back. Adding, removing or reordering a field needs the same change in both places.
        // Otherwise every later value shifts into the wrong field.
        dest.writeString(this.globalAppId);
        dest.writeString(this.globalAppKey);
        dest.writeString(this.QQAppId);
        dest.writeString(this.QQAppKey);
        dest.writeString(this.wechatAppId);
        dest.writeString(this.wechatAppKey);
        dest.writeString(this.sinaAppId);
        dest.writeString(this.sinaAppKey);
        // Parcel has no plain boolean write here, so the flag travels as a byte: true becomes 1,
        // false becomes 0.
        dest.writeByte(this.enableStatics ? (byte) 1 : (byte) 0);
    }

    public SocialConfigModel() {
    }

    /**
     * Used only by CREATOR. Strings written as null by writeToParcel are read back as null.
     */
    protected SocialConfigModel(Parcel in) {
        this.globalAppId = in.readString();
        this.globalAppKey = in.readString();
        this.QQAppId = in.readString();
        this.QQAppKey = in.readString();
        this.wechatAppId = in.readString();
        this.wechatAppKey = in.readString();
        this.sinaAppId = in.readString();
        this.sinaAppKey = in.readString();
        // Any nonzero byte reads as true, so a written 1 restores true and a written 0 restores
        // false.
        this.enableStatics = in.readByte() != 0;
    }

    /**
     * The Android framework looks up this static field by the name CREATOR to rebuild instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<SocialConfigModel> CREATOR = new Parcelable.Creator<SocialConfigModel>() {
        @Override
        public SocialConfigModel createFromParcel(Parcel source) {
            return new SocialConfigModel(source);
        }

        @Override
        public SocialConfigModel[] newArray(int size) {
            // Returns an array of the requested size whose elements are all null.
            return new SocialConfigModel[size];
        }
    };
}
