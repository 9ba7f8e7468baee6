/*
 * Holds the zthz.feign settings that decide whether the caller's request headers are forwarded on
 * Feign calls, and which ones. By default sharing is on, all keys are forwarded and the key list
 * is empty. Spring binds the values through the setters.
 */
package com.lanvenix.security.feign.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 专注于feign调用的properties
 *
 */
@ConfigurationProperties(prefix = "zthz.feign")
public class FeignProperties {

  /**
   * 是否启用请求header共享
   */
  private boolean shareRequestHeaderEnable = true;

  /**
   * 是否将调用者的header全部转发给下一个环节
   */
  private boolean shareRequestHeaderAllKeys = true;

  /**
   * 和shareRequestHeaderAllKeys配合使用
   * 是否值转发指定的header-key
   */
  private String[] shareRequestHeaderKeys = new String[]{};

  public boolean isShareRequestHeaderEnable() {
    return shareRequestHeaderEnable;
  }

  public void setShareRequestHeaderEnable(boolean shareRequestHeaderEnable) {
    this.shareRequestHeaderEnable = shareRequestHeaderEnable;
  }

  public boolean isShareRequestHeaderAllKeys() {
    return shareRequestHeaderAllKeys;
  }

  public void setShareRequestHeaderAllKeys(boolean shareRequestHeaderAllKeys) {
    this.shareRequestHeaderAllKeys = shareRequestHeaderAllKeys;
  }

  /**
   * Returns the held array itself, so a caller that changes its elements changes the bound
   * settings.
   */
  public String[] getShareRequestHeaderKeys() {
    return shareRequestHeaderKeys;
  }

  public void setShareRequestHeaderKeys(String[] shareRequestHeaderKeys) {
    this.shareRequestHeaderKeys = shareRequestHeaderKeys;
  }
}
