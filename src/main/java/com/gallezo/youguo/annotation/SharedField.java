/*
 * Runtime-visible field annotation holding a required class plus two boolean flags, isDynamic and
 * isClearOnLogout, each false by default.
 */
package com.gallezo.youguo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SharedField {
    public Class value();

    public boolean isDynamic() default false;

    public boolean isClearOnLogout() default false;
}
