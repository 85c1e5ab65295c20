/*
 * Every case builds its request through request(), which fixes the form-service path and encodes
 * the body as UTF-8, then checks what the wrapper or the matcher reports. The first test reads the
 * input stream twice, so the wrapper must keep the body it consumed for later readers. The matcher
 * cases expect a token to be found in the jde-AIS-Auth header or in a JdeAisRequestWrapper, even
 * one nested inside a plain HttpServletRequestWrapper, but not in the body of an unwrapped
 * request.
 */
package com.galtebex.tlx10.server.security;

import static org.assertj.core.api.Assertions.assertThat;

import jakarta.servlet.http.HttpServletRequestWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The AIS request wrapper's reading of JSON bodies, and the matcher of requests that carry an AIS token. */
class JdeAisRequestTest {

    static MockHttpServletRequest request(String method, String contentType, String body) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/jderest/v2/formservice");
        request.setContentType(contentType);
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    @Test
    void jsonCredentialsBecomeABasicAuthorizationHeaderAndTheBodyStaysReadable() throws Exception {
        JdeAisRequestWrapper wrapper = new JdeAisRequestWrapper(request("POST", "application/json",
                "{\"username\":\"jdoe\",\"password\":\"pw\",\"environment\":\"JDV920\"}"));
        // The expected value is "Basic " plus the Base64 of username:password, here "jdoe:pw", so
        // the wrapper must build this header from the JSON fields.
        assertThat(wrapper.getHeader("Authorization"))
                .isEqualTo("Basic " + Base64.getEncoder().encodeToString("jdoe:pw".getBytes()));
        // The built header must also appear in getHeaderNames, not only in getHeader, so that code
        // enumerating the headers finds it.
        assertThat(Collections.list(wrapper.getHeaderNames())).contains("Authorization");
        assertThat(wrapper.getEnvironment()).isEqualTo("JDV920");
        // Two reads that both still hold the body show that the wrapper serves a buffered copy
        // rather than the servlet stream, which can be consumed only once.
        assertThat(new String(wrapper.getInputStream().readAllBytes())).contains("\"jdoe\"");
        assertThat(new String(wrapper.getInputStream().readAllBytes())).contains("\"jdoe\"");
    }

    @Test
    void onlyPostAndPutWithTheJsonTypeAreRead() throws Exception {
        // A content type with parameters, such as "; charset=UTF-8", still counts as JSON.
        assertThat(new JdeAisRequestWrapper(request("POST", "application/json; charset=UTF-8", "{\"token\":\"t\"}")).getToken()).isEqualTo("t");
        assertThat(new JdeAisRequestWrapper(request("POST", "text/plain", "{\"token\":\"t\"}")).getToken()).isNull();
        assertThat(new JdeAisRequestWrapper(request("GET", "application/json", "{\"token\":\"t\"}")).getToken()).isNull();
        assertThat(new JdeAisRequestWrapper(request("PUT", "application/json", "{\"token\":\"t\"}")).getToken()).isEqualTo("t");
        // A JSON array is read without failing, but it has no fields, so no username comes from
        // it.
        assertThat(new JdeAisRequestWrapper(request("POST", "application/json", "[1]")).getUsername()).isNull();
    }

    @Test
    void tokenMatcherFindsTheHeaderOrATokenInAWrappedBody() throws Exception {
        JdeAisTokenRequestMatcher matcher = new JdeAisTokenRequestMatcher();
        MockHttpServletRequest header = request("GET", null, "");
        header.addHeader("jde-AIS-Auth", "t");
        assertThat(matcher.matches(header)).isTrue();
        JdeAisRequestWrapper body = new JdeAisRequestWrapper(request("POST", "application/json", "{\"token\":\"t\"}"));
        // The plain HttpServletRequestWrapper around the AIS wrapper shows that the matcher looks
        // through wrapper layers to reach the parsed token.
        assertThat(matcher.matches(new HttpServletRequestWrapper(body))).isTrue();
        assertThat(matcher.matches(new JdeAisRequestWrapper(request("POST", "application/json", "{\"username\":\"u\"}")))).isFalse();
        // The same token body without the AIS wrapper is not matched, so the matcher takes a body
        // token only from a wrapper and never parses the raw request itself.
        assertThat(matcher.matches(request("POST", "application/json", "{\"token\":\"t\"}"))).isFalse();
    }
}
