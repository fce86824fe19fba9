/*
 * Runtime field annotation carrying a view id; ViewInjecter stores root.findViewById(id) in the
 * field, which is null when the id is absent.
 */
package com.dravibex.library.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按id绑定控件，由ViewInjecter.inject赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {
    int value();
}
