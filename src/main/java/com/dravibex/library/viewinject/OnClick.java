/*
 * Runtime method annotation listing view ids; ViewInjecter attaches one listener that calls the
 * method to each listed view it finds.
 */
package com.dravibex.library.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件绑定：方法带一个View参数，点击时传入被点击的控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
