/*
 * Boots the example app on a fixed free port and drives it over real HTTP with TestRestTemplate;
 * /call and /thread make the app's Feign client call the app's own /echo, so each body returned is
 * the map of headers that outbound call carried. The static get helper builds a GET with the given
 * header pairs and returns the body as a map, and SharingSettingsTest reuses it. One test checks
 * the auto-configured beans; the rest check which headers reach /echo.
 */
package com.lanvenix.security.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanvenix.security.feign.aspect.RequestThreadAspect;
import com.lanvenix.security.feign.autoconfiguration.FeignConfiguration;
import com.lanvenix.security.feign.interceptor.FeignBasicAuthRequestInterceptor;
import com.lanvenix.security.feign.properties.FeignProperties;

import feign.Logger;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.TestSocketUtils;

/** The jobs of the library, through the example app and real HTTP to its own /echo. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ExampleApplicationTest {
    // The client's URL is resolved before a random port would be known, so the port is chosen here.
    private static final int PORT = TestSocketUtils.findAvailableTcpPort();

    /**
     * Hands the chosen port to the context as server.port, which DEFINED_PORT makes the embedded
     * server listen on.
     */
    @DynamicPropertySource
    static void port(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
    }

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestRestTemplate rest;

    /**
     * Reads headerPairs as name, value, name, value: ("x-a", "1") adds the one header x-a: 1, and
     * an odd count fails on headerPairs[i + 1]. The cast is unchecked because exchange is given
     * the raw Map.class.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> get(TestRestTemplate rest, String path, String... headerPairs) {
        HttpHeaders headers = new HttpHeaders();
        for (int i = 0; i < headerPairs.length; i += 2) {
            headers.add(headerPairs[i], headerPairs[i + 1]);
        }
        return (Map<String, Object>) rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }

    @Test
    void autoConfigurationGivesItsBeansAndYieldsToTheUsersInterceptor() {
        assertThat(context.getBean(Logger.Level.class)).isEqualTo(Logger.Level.BASIC);
        assertThat(context.getBeansOfType(RequestThreadAspect.class)).hasSize(1);
        assertThat(context.getBeansOfType(FeignBasicAuthRequestInterceptor.class)).hasSize(1);

        FeignBasicAuthRequestInterceptor own = new FeignBasicAuthRequestInterceptor(new FeignProperties());
        // A second context with only FeignConfiguration plus a user bean of the same type: getBean
        // by type would fail if there were two, so getting back exactly own shows the
        // auto-configuration stepped aside.
        new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(FeignConfiguration.class))
            .withBean("ownInterceptor", FeignBasicAuthRequestInterceptor.class, () -> own)
            .run(app -> assertThat(app).getBean(FeignBasicAuthRequestInterceptor.class).isSameAs(own));
    }

    @Test
    void callCarriesTheRequestHeaders() {
        // x-a is sent only to /call, so finding it at /echo shows the interceptor copied it from
        // the incoming request.
        assertThat(get(rest, "/call", "x-a", "1")).containsEntry("x-a", "1");
    }

    @Test
    void callCarriesTheHeadersAnnotation() {
        assertThat(get(rest, "/call")).containsEntry("x-static", "from-headers-annotation");
    }

    @Test
    void threadStartedInRequestSharedMethodSeesTheRequestAndSharesItsHeaders() {
        // The Feign call runs on the thread started in thread(), which is annotated
        // @RequestShared, so both the request and its x-a header must reach that thread.
        assertThat(get(rest, "/thread", "x-a", "1"))
            .containsEntry("request-seen-by-thread", true)
            .containsEntry("x-a", "1");
    }

    @Test
    void spiInterceptorRunsAfterTheOtherHeadersAreSet() {
        // ListingInterceptor writes x-spi from the header names set before it runs, so seeing both
        // the copied x-a and the annotation's x-static shows it ran after both.
        assertThat((String) get(rest, "/call", "x-a", "1").get("x-spi")).contains("x-a", "x-static");
    }
}
