/*
 * Copies headers onto each outgoing Feign request in a fixed sequence: selected headers of the
 * current servlet request, then header strings from the client method's @Headers annotations, then
 * RequestTokenHolder entries not already present, then each IFeignRequestInterceptor loaded
 * through ServiceLoadUtils. FeignProperties, supplied at construction, decides whether incoming
 * headers are shared at all and which ones.
 */
package com.lanvenix.security.feign.interceptor;

import com.lanvenix.security.feign.constants.spi.IFeignRequestInterceptor;
import com.lanvenix.security.feign.properties.FeignProperties;
import com.lanvenix.security.utils.RequestTokenHolder;
import com.lanvenix.security.utils.ServiceLoadUtils;

import feign.Headers;
import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * feign拦截器
 * 依次设置：当前请求中共享的请求头、@Headers注解上的请求头、RequestTokenHolder中的内容、SPI扩展的请求拦截器
 */
public class FeignBasicAuthRequestInterceptor implements RequestInterceptor {
    private final static Logger logger = LoggerFactory.getLogger(FeignBasicAuthRequestInterceptor.class);
    /**
     * Matched with equalsIgnoreCase, so spellings such as "Host" or "Content-Length" are also
     * skipped; this list applies only when all keys are shared.
     */
    private final static List<String> REQUEST_OWN_HEADERS = Arrays.asList("content-length", "transfer-encoding", "host");
    private FeignProperties feignProperties;

    public FeignBasicAuthRequestInterceptor(FeignProperties feignProperties) {
        this.feignProperties = feignProperties;
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // Null when no request is bound to the calling thread, for example a Feign call made from
        // a background thread; header sharing is then skipped entirely.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (logger.isDebugEnabled())
            logger.debug("feign 设置请求头");
        //开启共享请求头且存在当前请求时，把当前请求的请求头传递给feign请求
        if (feignProperties.isShareRequestHeaderEnable() && null != attributes) {
            HttpServletRequest request = attributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();

            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    //如果不需要分享所有字段，且不在指定列表中，那么不分享此字段
                    if (!feignProperties.isShareRequestHeaderAllKeys() && !Arrays.asList(feignProperties.getShareRequestHeaderKeys()).contains(headerName)) {
                        continue;
                    }
                    //分享所有字段时，不分享只描述当前请求本身的请求体长度和host
                    if (feignProperties.isShareRequestHeaderAllKeys() && REQUEST_OWN_HEADERS.stream().anyMatch(headerName::equalsIgnoreCase)) {
                        continue;
                    }
                    // getHeader returns only the first value, so a header sent several times is
                    // forwarded with a single value.
                    String headerValue = request.getHeader(headerName);
                    requestTemplate.header(headerName,headerValue);
                }
            }
        }

        //设置@Headers注解上的请求头
        try {
            // Any failure here is logged and swallowed, so the token and SPI steps below still
            // run.
            Headers[] headersAnnotations = requestTemplate.methodMetadata().method().getDeclaredAnnotationsByType(Headers.class);
            if(headersAnnotations != null) {
                for (Headers headers:headersAnnotations){
                    String[] headersArray = headers.value();
                    if(headersArray !=null ) {
                        for (String header : headersArray){
                            // The limit of 2 keeps later colons in the value: "Accept:
                            // text/plain:v2" yields name "Accept" and value "text/plain:v2"; an
                            // entry with no colon is ignored.
                            String[] headerArray = header.split(":", 2);
                            if(headerArray.length>1) {
                                requestTemplate.header(headerArray[0].trim(),headerArray[1].trim());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("解析feignClient上的@Headers注解时出现了异常",e);
        }

        //设置请求头：用户传过来的RequestTokenHolder中的內容
        Map<String,String> tokenMap = RequestTokenHolder.getToken();

        if ( null != tokenMap) {
            // Token entries are added only under names not already present, so they never replace
            // headers set by the two steps above.
            Map<String, Collection<String>> headers = requestTemplate.headers();  //获得请求上已经存在的header
            tokenMap.keySet().forEach(item -> {
                if (!headers.containsKey(item)){
                    requestTemplate.header(item,tokenMap.get(item));
                }
            });
        }

        //设置请求头：用户通过SPI扩展的请求拦截器
        for (IFeignRequestInterceptor item : ServiceLoadUtils.getRequestInterceptor()) {
            // These run after every built-in step, so each extension sees all headers set so far.
            item.apply(requestTemplate);
        }


        if(logger.isDebugEnabled())
            logger.debug("feign 设置请求头完成");
    }
}
