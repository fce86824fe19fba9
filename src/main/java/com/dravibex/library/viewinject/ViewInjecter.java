/*
 * Binds views and click handlers by reflection. inject walks the target's class chain and sets
 * each @FindViewById field from findViewById on the root. It also wraps each @OnClick method in a
 * listener and attaches it to every listed id that exists under the root.
 */
package com.dravibex.library.viewinject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 控件注入：给@FindViewById字段赋值，给@OnClick方法设置点击监听
 */
public class ViewInjecter {

    /**
     * 在setContentView之后调用
     */
    public static void inject(Activity activity) {
        // The decor view holds the whole window hierarchy, so ids anywhere in the content view can
        // be found.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 在root中按id查找控件；target的类及其父类（android.*、java.*除外）中声明的注解都会处理
     */
    public static void inject(final Object target, View root) {
        // The walk stops at the first framework class, so framework superclasses are never
        // scanned; it also ends at null past Object.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FindViewById find = field.getAnnotation(FindViewById.class);
                if (find != null) {
                    field.setAccessible(true);
                    try {
                        // An id not present under root binds null. A view whose type doesn't fit
                        // the field throws IllegalArgumentException, which is rethrown as
                        // IllegalStateException.
                        field.set(target, root.findViewById(find.value()));
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new IllegalStateException("cannot bind " + field, e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                // One listener per method is shared by all its ids, and the clicked view is passed
                // in so the method can tell them apart.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must take exactly one View-compatible parameter for
                            // invoke to succeed.
                            method.invoke(target, v);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            // Unwraps the method's own exception and rethrows it unchecked, so it
                            // propagates out of onClick.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                };
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    // Ids missing from root are skipped without error.
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }
}
