package com.lanvenix.security.example;

import com.lanvenix.security.feign.annoation.RequestShared;
import com.lanvenix.security.feign.annoation.RequestTokenShared;
import com.lanvenix.security.feign.constants.spi.IFeignConstants;
import com.lanvenix.security.feign.constants.spi.IFeignRequestInterceptor;
import com.lanvenix.security.utils.RequestContextHolderUtils;

import feign.Headers;
import feign.RequestTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example caller of the library: a web app whose Feign client calls its own /echo.
 * The library's beans come from its auto-configuration; the SPI providers below are
 * registered in src/test/resources/META-INF/services.
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class ExampleApplication {
    private final EchoClient echoClient;

    public ExampleApplication(EchoClient echoClient) {
        this.echoClient = echoClient;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @FeignClient(name = "echo", url = "${example.echo-url}")
    public interface EchoClient {
        @GetMapping("/echo")
        @Headers("x-static: from-headers-annotation")
        Map<String, String> echo();
    }

    /** Answers with the request headers it received. */
    @GetMapping("/echo")
    public Map<String, String> echo(@RequestHeader Map<String, String> headers) {
        return headers;
    }

    /** Calls the client on the request thread. */
    @GetMapping("/call")
    public Map<String, String> call() {
        return echoClient.echo();
    }

    /** Calls the client from a thread started here, and tells whether that thread sees the request. */
    @GetMapping("/thread")
    @RequestShared
    @RequestTokenShared
    public Map<String, Object> thread() throws Exception {
        FutureTask<Map<String, Object>> task = new FutureTask<>(() -> {
            Map<String, Object> answer = new HashMap<>(echoClient.echo());
            answer.put("request-seen-by-thread", RequestContextHolderUtils.getRequest() != null);
            return answer;
        });
        new Thread(task).start();
        return task.get();
    }

    public static class TokenConstants implements IFeignConstants {
        @Override
        public String getHeaderTokenKey() {
            return "x-auth-token";
        }
    }

    /** Adds x-spi, listing the headers already set when it runs. */
    public static class ListingInterceptor implements IFeignRequestInterceptor {
        @Override
        public void apply(RequestTemplate requestTemplate) {
            requestTemplate.header("x-spi", String.join(",", requestTemplate.headers().keySet()));
        }
    }
}
