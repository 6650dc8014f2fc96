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
    /** The config's ext for a Python source, handed to its spider's init. */
    public String ext;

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
