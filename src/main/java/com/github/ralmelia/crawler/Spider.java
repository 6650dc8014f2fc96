package com.github.ralmelia.crawler;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A source's spider: answers the source layer for a script source instead of HTTP. This base
 * answers nothing (SpiderNull uses it as is); PySpider forwards to its Python object.
 */
public class Spider {

    public void init(Context context, String extend) throws Exception {
    }

    /** The source's classes, as the source protocol's categories JSON; "" for none. */
    public String homeContent(boolean filter) throws Exception {
        // SourceApi reads "" as no classes, an empty page, or a null detail.
        return "";
    }

    /** One page of category (or folder) tid, as the source protocol's page JSON; "" for none. */
    public String categoryContent(String tid, String pg, boolean filter, HashMap<String, String> extend) throws Exception {
        return "";
    }

    /** The item ids[0] with its play lines, as the source protocol's detail JSON; "" for none. */
    public String detailContent(List<String> ids) throws Exception {
        return "";
    }

    /** Answers a local proxy request: {code, mime, InputStream}, or null. */
    public Object[] proxyLocal(Map<String, String> params) throws Exception {
        // null means the request gets no answer.
        return null;
    }

    /** Cancels this spider's HTTP calls; this base makes none. */
    public void cancelByTag() {
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    public void destroy() {
    }
}
