package com.github.tvbox.osc.bean;

import java.util.ArrayList;
import java.util.List;

/** A group of the live subscription ("name,#genre#" line) and its channels. */
public class LiveChannelGroup {
    public final String name;
    /**
     * Filled by LiveChannelItem.parse in the order the channels first appear in the text.
     */
    public final List<LiveChannelItem> channels = new ArrayList<>();

    public LiveChannelGroup(String name) {
        this.name = name;
    }
}
