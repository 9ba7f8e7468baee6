/*
 * Checks FeignBasicAuthRequestInterceptor directly on a RequestTemplate that SpringMvcContract
 * parses from Api, so every template starts out holding Api's @Headers entries. The apply helper
 * binds the given request to RequestContextHolder first, or binds nothing when given null. After
 * each test, unbind clears both RequestContextHolder and RequestTokenHolder, so no request or
 * token carries over to the next test. Tests use default FeignProperties unless one changes them.
 */
package com.lanvenix.security.feign.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanvenix.security.feign.properties.FeignProperties;
import com.lanvenix.security.utils.RequestTokenHolder;

import feign.Headers;
import feign.RequestTemplate;

import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** The interceptor's rules, with a request bound to RequestContextHolder as a servlet would. */
class FeignBasicAuthRequestInterceptorTest {
    /**
     * One malformed entry without a colon and one padded with spaces, to test how annotation
     * headers are parsed.
     */
    interface Api {
        @GetMapping("/")
        @Headers({"no-colon", "x-static :  yes "})
        void call();
    }

    private final FeignProperties properties = new FeignProperties();

    private RequestTemplate apply(MockHttpServletRequest request) {
        if (request != null) {
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        }
        // Api declares one method, so its metadata is the only element at index 0.
        RequestTemplate template = new SpringMvcContract().parseAndValidateMetadata(Api.class).get(0).template();
        new FeignBasicAuthRequestInterceptor(properties).apply(template);
        return template;
    }

    private static MockHttpServletRequest request(String name, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(name, value);
        return request;
    }

    @AfterEach
    void unbind() {
        RequestContextHolder.resetRequestAttributes();
        RequestTokenHolder.clear();
    }

    @Test
    void withoutRequestOnlyWellFormedAnnotationHeadersAndSpiGoOn() {
        // The colonless entry is dropped and "x-static :  yes " becomes x-static with the value
        // "yes"; x-spi comes from the SPI ListingInterceptor.
        Map<String, Collection<String>> headers = apply(null).headers();

        assertThat(headers).containsOnlyKeys("x-static", "x-spi");
        assertThat(headers.get("x-static")).containsExactly("yes");
    }

    @Test
    void sharingAllLeavesOutTheRequestsOwnBodyLengthAndHost() {
        // With sharing on, x-a is copied but the incoming request's Content-Length and Host are
        // not, as they describe that request rather than the outbound call.
        MockHttpServletRequest request = request("Content-Length", "5");
        request.addHeader("host", "elsewhere");
        request.addHeader("x-a", "1");

        assertThat(apply(request).headers()).containsKey("x-a").doesNotContainKeys("content-length", "host");
    }

    @Test
    void sharingOffStillSendsTheToken() {
        // Sharing is off, yet the token held in RequestTokenHolder must still be sent while x-a is
        // not.
        properties.setShareRequestHeaderEnable(false);
        MockHttpServletRequest request = request("x-auth-token", "secret");
        request.addHeader("x-a", "1");
        RequestTokenHolder.setToken(request);

        assertThat(apply(request).headers()).containsKey("x-auth-token").doesNotContainKey("x-a");
    }

    @Test
    void tokenNeverReplacesAHeaderAlreadySet() {
        // The held token is "old" while the bound request carries "new"; only "new" may appear, so
        // the held token is not added beside a header already set.
        RequestTokenHolder.setToken(request("x-auth-token", "old"));

        assertThat(apply(request("x-auth-token", "new")).headers().get("x-auth-token")).containsExactly("new");
    }
}
