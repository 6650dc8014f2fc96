/*
 * Describes a folder of local videos: its name, its list of VideoInfo, a key, and an optional SAF
 * tree URI that marks it as a SAF-backed folder.
 */
package com.github.tvbox.osc.bean;

import androidx.base.LocalVideoUtils;

import java.util.List;

public class VideoFolder {
    String name;
    List<VideoInfo> videoList;
    String folderKey;
    String safTreeUri;

    /**
     * Passes null for both the key and the tree URI, so the key is derived from the name and the
     * folder is not a SAF folder.
     */
    public VideoFolder(String name, List<VideoInfo> list) {
        this(name, list, null, null);
    }

    public VideoFolder(String name, List<VideoInfo> list, String folderKey, String safTreeUri) {
        this.name = name;
        this.videoList = list;
        // Without an explicit key, one is built as "ms:" followed by LocalVideoUtils.md5Key(name), so two folders
        // with the same name get the same key.
        this.folderKey = folderKey != null ? folderKey : "ms:".concat(LocalVideoUtils.md5Key(name));
        this.safTreeUri = safTreeUri;
    }

    public String getFolderKey() {
        return folderKey;
    }

    public String getName() {
        return name;
    }

    public String getSafTreeUri() {
        return safTreeUri;
    }

    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    /**
     * True only for a non-null, non-empty tree URI.
     */
    public boolean isSafFolder() {
        return safTreeUri != null && !safTreeUri.isEmpty();
    }

    public void setFolderKey(String folderKey) {
        this.folderKey = folderKey;
    }

    /**
     * Does not recompute folderKey, so a key derived from the old name stays in place.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSafTreeUri(String safTreeUri) {
        this.safTreeUri = safTreeUri;
    }

    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
    }
}
