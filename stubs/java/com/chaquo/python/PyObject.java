package com.chaquo.python;

/**
 * Stand-in for Chaquopy's PyObject (Chaquopy can't be had). It runs no Python: it holds a plain
 * Java value, and objects that answer calls (the stand-in module "app" in Python) override callAttr.
 */
public class PyObject {
    private final Object value;

    public PyObject(Object value) {
        this.value = value;
    }

    /**
     * Every call fails with AttributeError here, whereas Chaquopy calls the Python attribute.
     */
    public PyObject callAttr(String name, Object... args) {
        throw new PyException("AttributeError: no attribute '" + name + "'", null);
    }

    public <T> T toJava(Class<T> type) {
        return type.cast(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
