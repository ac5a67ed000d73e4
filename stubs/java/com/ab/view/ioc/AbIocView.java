/*
 * 代替 AndBase 库的 com.ab.view.ioc.AbIocView（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 AbActivity 子类的字段上，setAbContentView 时按 id 注入 View；click 为点击时调用的 public 方法名（参数为 View）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	int id();

	String click() default "";
}
