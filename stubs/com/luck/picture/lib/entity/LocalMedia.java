/*
 * Stand-in for PictureSelector's picked media entry (com.luck.picture.lib.entity.LocalMedia), which no
 * registry here serves at the version the code is written for (the one with this four-value
 * constructor): a picked file's paths and type, handed on between screens as a Parcelable.
 */
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds and parcels only the path, duration, choose mode, MIME type and three other paths, unlike
 * PictureSelector's LocalMedia, which also carries fields such as width, height and size.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private long duration;
    private int chooseModel;
    private String mimeType;
    private String realPath;
    private String androidQToPath;
    private String compressPath;

    public LocalMedia(String path, long duration, int chooseModel, String mimeType) {
        this.path = path;
        this.duration = duration;
        this.chooseModel = chooseModel;
        this.mimeType = mimeType;
    }

    protected LocalMedia(Parcel in) {
        this(in.readString(), in.readLong(), in.readInt(), in.readString());
        realPath = in.readString();
        androidQToPath = in.readString();
        compressPath = in.readString();
    }

    public String getPath() { return path; }
    public long getDuration() { return duration; }
    public int getChooseModel() { return chooseModel; }
    public String getMimeType() { return mimeType; }
    public String getRealPath() { return realPath; }
    public void setRealPath(String realPath) { this.realPath = realPath; }
    public String getAndroidQToPath() { return androidQToPath; }
    public void setAndroidQToPath(String androidQToPath) { this.androidQToPath = androidQToPath; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeInt(chooseModel);
        dest.writeString(mimeType);
        dest.writeString(realPath);
        dest.writeString(androidQToPath);
        dest.writeString(compressPath);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) { return new LocalMedia(in); }

        @Override
        public LocalMedia[] newArray(int size) { return new LocalMedia[size]; }
    };
}
