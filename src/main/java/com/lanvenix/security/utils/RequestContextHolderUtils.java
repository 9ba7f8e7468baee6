/*
 * Reads the servlet request and response that Spring's RequestContextHolder has bound to the
 * current thread, returning null when nothing is bound.
 */
package com.lanvenix.security.utils;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Javax-Servlet规范下的RequestContextHolderUtils
 *
 */
public class RequestContextHolderUtils {

  /**
   * 获取请求
   * @return
   */
  public static HttpServletRequest getRequest() {
    // The cast requires servlet-based attributes; any other RequestAttributes type fails here with
    // a ClassCastException.
    ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    return Optional.ofNullable(attributes).map(ServletRequestAttributes::getRequest).orElse(null);
  }

  /**
   * 获取响应体
   * @return
   */
  public static HttpServletResponse getResponse() {
    ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder
        .getRequestAttributes();
    // A bound attributes object without a registered response also yields null.
    return Optional.ofNullable(attributes).map(ServletRequestAttributes::getResponse).orElse(null);
  }
}
