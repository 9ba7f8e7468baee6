/*
 * Keeps, per thread, a map holding at most the one configured token header from a request. It sits
 * in an inheritable thread-local, so threads spawned afterwards start with the same map object.
 * setToken rebuilds the map from a request, getToken reads it and clear removes it.
 * RequestThreadAspect calls these around annotated methods.
 */
package com.lanvenix.security.utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.NamedInheritableThreadLocal;
import org.springframework.lang.Nullable;

/**
 * 利用ThreadLocal来实现threadSafe作用, 获取TOKEN
 * 由于是feign,需要实现多线程共享,需使用inheritable
 * 将常用到的几个值保存起来,以便于更加清楚的使用
 *
 */
public abstract class RequestTokenHolder {

  /**
   * inheritable的ThreadLocal
   */
  private static final ThreadLocal<Map<String, String >> inheritableRequestHolder = new NamedInheritableThreadLocal(
      "myToken");

  /**
   * 将Token写入ThreadLocal中
   * @param request
   */
  public static void  setToken(@Nullable HttpServletRequest request) {
    String TOKEN_KEY = ServiceLoadUtils.getHeaderTokenKey();
    // Without an IFeignConstants provider, or with a null key, nothing changes, and an existing or
    // inherited map stays in place.
    if (TOKEN_KEY == null){
      return;
    }
    // Drops this thread's map for a new one: child threads keep the map they inherited.
    clear();
    if (null == inheritableRequestHolder.get()) {
      inheritableRequestHolder.set(new HashMap<>());
    }
    // A null request or a missing header still leaves an empty map, so getToken returns non-null
    // after this call.
    if (null != request) {
      Enumeration<String> names = request.getHeaderNames();
      if (null != names) {
        while (names.hasMoreElements()) {
          String key = names.nextElement();
          // Header names are compared case-sensitively against the key, and the method stops at
          // the first match.
          if (TOKEN_KEY.equals(key)) {
            inheritableRequestHolder.get().put(key, request.getHeader(key));
            return;
          }
        }
      }
    }
  }
  /**
   * 获取Token
   *
   * @return
   */
  @Nullable
  public static Map<String, String> getToken() {
    return inheritableRequestHolder.get();
  }

  /**
   * 清理属性
   */
  public static void clear() {
    if (inheritableRequestHolder.get() != null) {
      inheritableRequestHolder.remove();
    }
  }
}
