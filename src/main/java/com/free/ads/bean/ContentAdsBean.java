/*
 * Carries the text, image and package fields of one content ad. fastjson fills it from JSON, and
 * Android passes it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, because CREATOR rebuilds each object through that constructor.
 */
package com.free.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ContentAdsBean implements Parcelable {
    private String title;
    private String desc;
    private String icon;
    /**
     * The annotation ties this field to the JSON key big_image rather than to the Java field name.
     */
    @JSONField(name = "big_image")
    private String bigImage;
    @JSONField(name = "package_name")
    private String packageName;

    public String getBigImage() {
        return bigImage;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ContentAdsBean{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", bigImage='" + bigImage + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in a fixed order that the Parcel constructor reads back one for one.
        // Adding or reordering a field therefore needs the same change there, or later values
        // shift into the wrong fields.
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeString(this.bigImage);
        dest.writeString(this.packageName);
    }

    /**
     * A no-argument constructor, so the object can be created before its fields are set from JSON.
     */
    public ContentAdsBean() {
    }

    public ContentAdsBean(Parcel in) {
        // Reads in writeToParcel's order; a field that was null when written comes back as null.
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.bigImage = in.readString();
        this.packageName = in.readString();
    }

    /**
     * Android calls this to rebuild single instances and arrays when reading the bean from a
     * Parcel.
     */
    public static final Creator<ContentAdsBean> CREATOR = new Creator<ContentAdsBean>() {
        @Override
        public ContentAdsBean createFromParcel(Parcel source) {
            return new ContentAdsBean(source);
        }

        @Override
        public ContentAdsBean[] newArray(int size) {
            return new ContentAdsBean[size];
        }
    };

}
