/*
 * Registers the Feign log level, the basic-auth request interceptor and the RequestThreadAspect
 * only when Feign is on the classpath. It binds FeignProperties from the zthz.feign prefix and
 * passes them to the interceptor through the constructor. The interceptor and aspect beans back
 * off when the application defines its own.
 */
package com.lanvenix.security.feign.autoconfiguration;

import com.lanvenix.security.feign.aspect.RequestThreadAspect;
import com.lanvenix.security.feign.interceptor.FeignBasicAuthRequestInterceptor;
import com.lanvenix.security.feign.properties.FeignProperties;

import feign.Feign;
import feign.Logger;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(Feign.class)
@EnableConfigurationProperties(FeignProperties.class)
public class FeignConfiguration {
  private FeignProperties feignProperties;

  public FeignConfiguration(FeignProperties feignProperties) {
    this.feignProperties = feignProperties;
  }

  @Bean
  public Logger.Level feignLoggerLevel() {
    // BASIC logs the method, URL, response status and timing of each call, without headers or
    // bodies.
    return Logger.Level.BASIC;
  }

  @Bean
  @ConditionalOnMissingBean(FeignBasicAuthRequestInterceptor.class)
  public FeignBasicAuthRequestInterceptor basicAuthRequestInterceptor() {
    return new FeignBasicAuthRequestInterceptor(feignProperties);
  }

  @Bean
  @ConditionalOnMissingBean(RequestThreadAspect.class)
  public RequestThreadAspect requestThreadAspect() {
    return new RequestThreadAspect();
  }
}
