/*
 * Runs the example app with sharing narrowed by properties to the single key x-keep and checks
 * which headers its Feign client still sends. Two tests go over real HTTP with the shared get
 * helper. The third uses MockMvc so that two requests run on one thread, checking that a token
 * carried for /thread does not linger into the next request.
 */
package com.lanvenix.security.example;

import static com.lanvenix.security.example.ExampleApplicationTest.get;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.TestSocketUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** The example app with only x-keep shared. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
    "zthz.feign.share-request-header-all-keys=false",
    "zthz.feign.share-request-header-keys=x-keep"})
@AutoConfigureMockMvc
class SharingSettingsTest {
    // Chosen here, not a random port, for the same reason as in ExampleApplicationTest.
    private static final int PORT = TestSocketUtils.findAvailableTcpPort();

    @DynamicPropertySource
    static void port(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private MockMvc mvc;

    @Test
    void onlyListedHeadersAreShared() {
        // x-keep is the one listed key and x-drop is not, so only x-keep may reach /echo.
        assertThat(get(rest, "/call", "x-keep", "1", "x-drop", "2"))
            .containsEntry("x-keep", "1")
            .doesNotContainKey("x-drop");
    }

    @Test
    void requestTokenSharedSendsTheTokenFromAChildThreadThoughItIsNotListed() {
        // x-auth-token is absent from the share list, yet /thread, marked @RequestTokenShared,
        // must still pass it to its child thread's call while x-drop stays behind.
        assertThat(get(rest, "/thread", "x-auth-token", "secret", "x-drop", "2"))
            .containsEntry("x-auth-token", "secret")
            .doesNotContainKey("x-drop");
    }

    @Test
    void requestTokenSharedLeavesNoTokenOnTheThreadForItsNextRequest() throws Exception {
        // MockMvc serves both requests on this thread, as a pooled server thread would.
        mvc.perform(MockMvcRequestBuilders.get("/thread").header("x-auth-token", "secret"));
        // This request sends no token, so if the first request had left its token bound to the
        // thread, /call would still send it and the JSON would have the key.
        mvc.perform(MockMvcRequestBuilders.get("/call")).andExpect(jsonPath("$['x-auth-token']").doesNotExist());
    }
}
