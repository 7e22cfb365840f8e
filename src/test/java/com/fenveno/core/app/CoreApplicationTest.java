/*
 * Boots the whole application on a random port and checks how a request without a token is
 * answered.
 */
package com.fenveno.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void unknownPathWithoutTokenAnswers401Json() {
        // Without a token the answer is 401 even for a path that does not exist, and the JSON
        // status repeats it; WebTest shows the same path with a token gives 404.
        ResponseEntity<Map> res = rest.getForEntity("/no-such-path", Map.class);
        assertEquals(401, res.getStatusCodeValue());
        assertEquals(401, res.getBody().get("status"));
    }
}
