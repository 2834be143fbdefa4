/*
 * Source-retained meta-annotation, applicable only to annotation types, whose single member is a
 * class array that defaults to empty.
 */
package com.gallezo.youguo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface RegisteredClasses {
    Class[] value() default {};
}
