/*
 * Wraps methods carrying RequestShared or RequestTokenShared so work started inside them can see
 * the caller's request data from other threads. The first advice re-registers the current request
 * attributes as inheritable, so RequestContextHolder works in new threads. The second copies the
 * configured token header into RequestTokenHolder and clears it afterwards. FeignConfiguration
 * registers the aspect as a bean.
 */
package com.lanvenix.security.feign.aspect;

import com.lanvenix.security.feign.annoation.RequestShared;
import com.lanvenix.security.utils.RequestContextHolderUtils;
import com.lanvenix.security.utils.RequestTokenHolder;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

@Aspect
public class RequestThreadAspect {
  private static final Logger logger = LoggerFactory.getLogger(RequestThreadAspect.class);

  @Pointcut("@annotation(com.lanvenix.security.feign.annoation.RequestShared)")
  public void pointCut() {
  }

  @Pointcut("@annotation(com.lanvenix.security.feign.annoation.RequestTokenShared)")
  public void requestTokenSharedPointCut() {
  }

  @Around("pointCut()")
  public Object around(ProceedingJoinPoint point) throws Throwable {
    MethodSignature signature = (MethodSignature) point.getSignature();
    Method method = signature.getMethod();
    RequestShared requestShared = method.getAnnotation(RequestShared.class);
    if (logger.isDebugEnabled()) {
      logger.debug("子线程共享父线程上线文:{}", requestShared.value());
    }
    // 上head文参数至子线程
    if (requestShared.value()) {
      // Passing true moves the attributes into Spring's inheritable thread-local, so only threads
      // created after this point copy them; threads already alive in a pool do not.
      RequestContextHolder.setRequestAttributes(RequestContextHolder.getRequestAttributes(), true);
    }
    return point.proceed();
  }

  /**
   * Captures the token before proceeding so threads started by the method inherit the holder map.
   * The outermost call drops it from this thread afterwards, so a pooled thread carries no token
   * into its next request.
   */
  @Around("requestTokenSharedPointCut()")
  public Object requestTokenSharedAround(ProceedingJoinPoint point) throws Throwable {
    // A non-null map means an enclosing call on this thread, or the parent thread, already set
    // one, so only the call that found none clears it.
    boolean outermost = RequestTokenHolder.getToken() == null;
    // 将token放入ThreadLocal
    RequestTokenHolder.setToken(RequestContextHolderUtils.getRequest());
    try {
      return point.proceed();
    } finally {
      if (outermost) {
        RequestTokenHolder.clear();
      }
    }
  }
}
