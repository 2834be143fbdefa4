/*
 * Runtime method annotation with a required string value and a login flag that defaults to false,
 * so both can be read through reflection.
 */
package com.gallezo.youguo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LoginRequired {
    String value();


    /**
     * 是否需要登录才能执行后续的操作
     */
    boolean isNeedLogin() default false;
}
