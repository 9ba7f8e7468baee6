/*
 * Looks up service-provider implementations through ServiceLoader with the thread context class
 * loader. Each call loads them again and caches nothing.
 */
package com.lanvenix.security.utils;

import com.lanvenix.security.feign.constants.spi.IFeignConstants;
import com.lanvenix.security.feign.constants.spi.IFeignRequestInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ServiceLoadUtils {
    public static String getHeaderTokenKey() {
        ServiceLoader<IFeignConstants> load = ServiceLoader.load(IFeignConstants.class);
        // 只使用第一个实现
        for (IFeignConstants iFeignConstants : load) {
            // Only the first provider counts, in the order ServiceLoader finds them on the
            // classpath, and a null key is treated as no provider.
            return iFeignConstants.getHeaderTokenKey();
        }
        return null;
    }

    public static List<IFeignRequestInterceptor> getRequestInterceptor() {
        ServiceLoader<IFeignRequestInterceptor> load = ServiceLoader.load(IFeignRequestInterceptor.class);
        List<IFeignRequestInterceptor> list = new ArrayList<>();
        load.forEach(list::add);
        return list;
    }
}
