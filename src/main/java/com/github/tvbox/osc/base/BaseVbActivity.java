/*
 * Inflates the view binding named by a subclass's generic argument and makes its root the content
 * view. initBinding reads the type argument of the direct superclass and finds that binding
 * class's static inflate(LayoutInflater) by reflection. It caches that method per class and stores
 * the inflated binding in mBinding. getBinding throws if that never succeeded.
 */
package com.github.tvbox.osc.base;

import android.util.Log;
import android.view.LayoutInflater;

import androidx.base.AppLog;
import androidx.base.DevLog;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseVbActivity<T extends ViewBinding> extends BaseActivity {
    public T mBinding;

    @Override
    public final int getLayoutId() { return -1; }

    /** Cache of each binding class's static inflate(LayoutInflater) method. */
    public static final java.util.concurrent.ConcurrentHashMap<Class<?>, java.lang.reflect.Method>
        methodCache = new java.util.concurrent.ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public final void initBinding() {
        // Only the immediate superclass is read. A class X extending A, where A extends
        // BaseVbActivity<FooBinding>, gets plain A here and fails the check below.
        java.lang.reflect.Type type = getClass().getGenericSuperclass();
        if (!(type instanceof java.lang.reflect.ParameterizedType)) {
            DevLog.error("BaseVbActivity must be used with generic type");
            return;
        }

        java.lang.reflect.Type[] typeArguments = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments();
        // The argument must be a concrete class; a type variable such as T fails here.
        if (!(typeArguments[0] instanceof Class)) {
            DevLog.error("ViewBinding class not found");
            return;
        }

        Class<T> bindingClass = (Class<T>) typeArguments[0];
        try {
            // Two threads may both miss and look the method up, but both store the same method, so
            // the race only costs a repeated lookup.
            java.lang.reflect.Method inflateMethod = methodCache.get(bindingClass);
            if (inflateMethod == null) {
                inflateMethod = bindingClass.getDeclaredMethod("inflate", LayoutInflater.class);
                methodCache.put(bindingClass, inflateMethod);
            }
            // inflate is static, so it is invoked with a null receiver.
            mBinding = (T) inflateMethod.invoke(null, getLayoutInflater());
            setContentView(getBinding().getRoot());
        } catch (Exception e) {
            Log.e("BaseVbActivity", "初始化ViewBinding失败");
            AppLog.e("BaseVbActivity", e);
        }
    }

    public final T getBinding() {
        T binding = mBinding;
        // This throws Kotlin's UninitializedPropertyAccessException naming mBinding when
        // initBinding has not produced a binding.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        return binding;
    }
}
