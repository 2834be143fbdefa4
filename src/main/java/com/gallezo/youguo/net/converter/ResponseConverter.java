/*
 * Runtime method annotation naming the AbstractResponseConverter subclass that applies to that
 * method's response; here the class is only referenced, never instantiated.
 */
package com.gallezo.youguo.net.converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.gallezo.youguo.network.converter.AbstractResponseConverter;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ResponseConverter {

    Class<? extends AbstractResponseConverter> converter();
}
