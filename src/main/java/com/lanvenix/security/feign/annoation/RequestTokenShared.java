package com.lanvenix.security.feign.annoation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RequestTokenShared: 当拦截器加入RequestHolder之后,
 * 用该注解的方法会将token存入ThreadLocal中,
 *
 * @see RequestTokenHolder
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RequestTokenShared {
}
