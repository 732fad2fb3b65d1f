/*
 * Has no setters or constructor arguments, so its private fields can only be filled by reflection,
 * such as a JSON mapper matching the field names. They are read through getters.
 */
package com.zm.module.wallpaper.data;

/** A media item as the server lists it. is_collect is 1 when the user has collected it. */
public class MediaEntityItem {
    private long id;
    private int class_id;
    private String name;
    private String nickname;
    private String taglist;
    private String preface;
    private String pic;
    private String url;
    private String duration;
    private int hit;
    private String hitStr;
    private String share_url;
    /**
     * Public, next to is_collect(), which returns the same value.
     */
    public int is_collect;

    public long getId() { return id; }

    public int getClass_id() { return class_id; }

    public String getName() { return name; }

    public String getNickname() { return nickname; }

    public String getTaglist() { return taglist; }

    public String getPreface() { return preface; }

    public String getPic() { return pic; }

    public String getUrl() { return url; }

    public String getDuration() { return duration; }

    public int getHit() { return hit; }

    public String getHitStr() { return hitStr; }

    public String getShare_url() { return share_url; }

    public int is_collect() { return is_collect; }
}
