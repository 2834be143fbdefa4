package com.gallezo.youguo.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标识注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Marker {

}
