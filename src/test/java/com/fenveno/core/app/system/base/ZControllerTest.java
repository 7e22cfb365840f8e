/*
 * Spring Boot tests call helper methods on an injected TestController. They cover time-pair
 * parsing, geohash neighbours, and HTTP get and post against a throwaway local server.
 */
package com.fenveno.core.app.system.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenveno.core.app.system.app.exception.ErrorMessageException;
import com.fenveno.core.app.system.app.exception.MessageException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ZControllerTest {

    @Autowired
    TestController controller;

    @Test
    void checkTimesRefusesAReversedPair() {
        // An ascending pair passes silently. The same two values reversed give a MessageException,
        // and a single value with no comma fails as an ErrorMessageException instead.
        controller.checkTimes("1,2");
        assertEquals("时间格式错误.", assertThrows(MessageException.class, () -> controller.checkTimes("2,1")).getErrorMessage());
        assertThrows(ErrorMessageException.class, () -> controller.checkTimes("1"));
    }

    @Test
    void neighboursGivesNineHashes() {
        // The HashSet drops duplicates, so a size of 9 proves all nine returned hashes at
        // precision 6 are distinct.
        assertEquals(9, new HashSet<>(controller.neighbours("30.27,120.15", 6)).size());
        // A string without a longitude part is refused.
        assertThrows(MessageException.class, () -> controller.neighbours("30.27", 6));
    }

    @Test
    void readsAnHttpServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress. The
        // handler echoes the method, query and body as JSON, so each client call can be checked
        // against what the server received.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + exchange.getRequestURI().getQuery()
                    + "\",\"body\":\"" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}";
            exchange.sendResponseHeaders(200, body.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/x";
            assertEquals("{\"method\":\"GET\",\"query\":\"a=1\",\"body\":\"\"}", controller.get(url + "?a=1"));
            assertEquals("GET", controller.getJsonObject(url).getStr("method"));
            // The map goes out as a form body, so the server sees b=2.
            assertEquals("b=2", controller.post(url, Map.of("b", 2)).getStr("body"));
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion fails.
            server.stop(0);
        }
    }
}
