package com.github.tvbox.osc.bean;

import java.util.List;

/**
 * The categories of a source, as SourceApi reads them.
 */
public class MovieSort {
    /**
     * Kept in the source's order.
     */
    public List<SortData> categories;

    /** One category or folder: its id, name and the flag the home grid keeps with it. */
    public static class SortData {
        public String id;
        public String name;
        /**
         * Not set by the constructor, so it starts as null.
         */
        public String flag;

        public SortData(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
