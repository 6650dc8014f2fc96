package com.github.tvbox.osc.bean;

import java.util.ArrayList;
import java.util.List;

/** A live channel with one or more source URLs, one of them current. */
public class LiveChannelItem {
    public final String name;
    public final List<String> urls = new ArrayList<>();
    public int sourceIndex;

    public LiveChannelItem(String name) {
        this.name = name;
    }

    public String getUrl() {
        // Only valid while sourceIndex lies in 0..urls.size()-1. parse gives every item at least
        // one URL.
        return urls.get(sourceIndex);
    }

    public int getSourceCount() {
        return urls.size();
    }

    public void preSource() {
        // Steps back and wraps around. With 3 URLs and index 0: (0 - 1 + 3) % 3 = 2. Adding the
        // size first keeps the result from going negative. With no URLs the modulo by zero throws
        // ArithmeticException.
        sourceIndex = (sourceIndex - 1 + urls.size()) % urls.size();
    }

    public void nextSource() {
        // Steps forward and wraps around. With 3 URLs and index 2: (2 + 1) % 3 = 0.
        sourceIndex = (sourceIndex + 1) % urls.size();
    }

    /**
     * Parses the "group,#genre#" / "name,url" text lines; a channel listed again in its group gets
     * one more source. Channels before any group line go to a group named "默认".
     */
    public static List<LiveChannelGroup> parse(String text) {
        List<LiveChannelGroup> groups = new ArrayList<>();
        LiveChannelGroup group = null;
        // trim() below also strips the "\r" that CRLF text leaves after a split on "\n".
        for (String line : text.split("\n")) {
            int comma = line.indexOf(',');
            // Skips lines with no comma and lines that start with one, since those have no name.
            // The split is at the first comma, so a URL may contain commas.
            if (comma <= 0) continue;
            String name = line.substring(0, comma).trim();
            String value = line.substring(comma + 1).trim();
            if (value.equals("#genre#")) {
                group = new LiveChannelGroup(name);
                groups.add(group);
                continue;
            }
            // A "name," line with no URL adds nothing and does not create the default group.
            if (value.isEmpty()) continue;
            if (group == null) {
                group = new LiveChannelGroup("默认");
                groups.add(group);
            }
            LiveChannelItem item = null;
            // Matches by name within the current group only, so the same name in another group is
            // a separate channel.
            for (LiveChannelItem c : group.channels) if (c.name.equals(name)) item = c;
            if (item == null) {
                item = new LiveChannelItem(name);
                group.channels.add(item);
            }
            item.urls.add(value);
        }
        // groups whose lines were all empty are dropped
        for (int i = groups.size() - 1; i >= 0; i--) if (groups.get(i).channels.isEmpty()) groups.remove(i);
        return groups;
    }
}
