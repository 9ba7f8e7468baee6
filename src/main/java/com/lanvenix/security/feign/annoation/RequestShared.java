package com.lanvenix.security.feign.annoation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RequestShared : rpc调用本地父线程context
 * 默认会将父线程的request, response信息存储到request context中
 * * @see RequestContextHolderUtils.getRequest
 * * * @see RequestContextHolderUtils.getResponse
 *
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RequestShared {
    /**
     * 是否需要共享
     * @return 是否共享
     */
    boolean value() default true;
}
