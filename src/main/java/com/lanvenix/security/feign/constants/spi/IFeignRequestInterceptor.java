/*
 * Service-provider hook for changing outgoing Feign requests; ServiceLoadUtils collects every
 * implementation found.
 */
package com.lanvenix.security.feign.constants.spi;

import feign.RequestTemplate;

public interface IFeignRequestInterceptor{

    /**
     * 处理feign请求
     * @param requestTemplate feign请求模板
     */
    public void apply(RequestTemplate requestTemplate);
}
