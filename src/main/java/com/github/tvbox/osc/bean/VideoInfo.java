package com.github.tvbox.osc.bean;

/** A local video: a MediaStore row (id > 0) or a document of a picked folder tree (id 0). */
public class VideoInfo {
    long id;
    String path;
    String displayName;
    long duration;
    /**
     * Not set by the constructor, so a new item starts unchecked.
     */
    boolean checked;

    public VideoInfo(long id, String path, String displayName, long duration) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    /** A file path or a content URI. */
    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Holds 0 when unknown.
     */
    public long getDuration() {
        return duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
