package com.zm.module.wallpaper.data;

/** A category of a media type. */
public class TabEntityItem {
    private int id;
    private String name;
    private String preface;

    public int getId() { return id; }

    public String getName() { return name; }

    public String getPreface() { return preface; }
}
