/*
 * A Spider that sends each call to a Python object: it calls the function of that name on app,
 * with script first and then the call's arguments. Python results are turned into strings, and
 * null becomes "", as in the base Spider. The proxy answer is converted to Object[].
 */
package com.github.ralmelia.crawler;

import android.content.Context;

import com.chaquo.python.PyObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A spider written in Python: each call goes to the module "app" with the loaded script's object. */
public class PySpider extends Spider {
    private final PyObject app;
    /**
     * script is passed as the first argument of every call, so the functions in app act on this
     * loaded script.
     */
    private final PyObject script;
    public final String api;
    /** The key of the source this spider was loaded for. */
    public String siteKey;

    public PySpider(PyObject app, PyObject script, String api) {
        this.app = app;
        this.script = script;
        this.api = api;
    }

    @Override
    public void init(Context context, String extend) throws Exception {
        // Only extend is passed on; the Context stays on the Java side.
        app.callAttr("init", script, extend);
    }

    @Override
    public String homeContent(boolean filter) throws Exception {
        PyObject result = app.callAttr("homeContent", script, filter);
        // A null result gives "", the same empty answer the base Spider returns.
        return result == null ? "" : result.toString();
    }

    @Override
    public String categoryContent(String tid, String pg, boolean filter, HashMap<String, String> extend) throws Exception {
        PyObject result = app.callAttr("categoryContent", script, tid, pg, filter, extend);
        return result == null ? "" : result.toString();
    }

    @Override
    public String detailContent(List<String> ids) throws Exception {
        PyObject result = app.callAttr("detailContent", script, ids);
        return result == null ? "" : result.toString();
    }

    @Override
    public Object[] proxyLocal(Map<String, String> params) throws Exception {
        // The Java proxyLocal calls the Python function named "localProxy".
        PyObject result = app.callAttr("localProxy", script, params);
        // toJava converts the Python result to Object[]; a null result stays null.
        return result == null ? null : result.toJava(Object[].class);
    }

    @Override
    public void destroy() {
        app.callAttr("destroy", script);
    }
}
