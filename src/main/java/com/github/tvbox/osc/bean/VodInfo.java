package com.github.tvbox.osc.bean;

import java.io.Serializable;

/** A video of a source: what the detail sheet, the last-viewed bar and the player read. */
public class VodInfo implements Serializable {
    /** The id at its source (SourceApi item). */
    public String id;
    /** The key of the source it comes from (SourceBean.key). */
    public String sourceKey;
    /** True for a folder of a source's tree, opened in FolderBrowseActivity. */
    public boolean folder;
    public String name;
    /** 0 when unknown. */
    public int year;
    public String area;
    public String type;
    public String actor;
    public String director;
    public String des;
    public String pic;
    public String note;
    public String playNote;
    public String playFlag;
}
