/*
 * Service-provider contract naming the token header; ServiceLoadUtils uses the first one found.
 */
package com.lanvenix.security.feign.constants.spi;

public interface IFeignConstants {

    /**
     * SPI，哪个微服务需要转发都需要实现该spi
     * @return token_header
     */
    String getHeaderTokenKey();
}
