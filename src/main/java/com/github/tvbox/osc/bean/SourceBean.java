package com.github.tvbox.osc.bean;

/**
 * One source of the loaded config (see SourceApi): its key, name, type and API base URL.
 */
public class SourceBean {
    public String key;
    public String name;
    /** 3: a source whose API is a script (PyLoader), which may have no api URL. */
    public int type;
    public String api;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getApi() {
        return api;
    }
}
