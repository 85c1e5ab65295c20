/*
 * Wraps a request so that a JSON body sent with POST or PUT is buffered once and parsed. Callers
 * can then read the username, password, token and environment fields, and the body stays readable
 * through getInputStream. When the body holds both a username and a password, getHeader answers
 * "Authorization" with a Basic header built from them and getHeaderNames lists that header. Any
 * other request passes through unread, and every field getter then returns null.
 */
package com.galtebex.tlx10.server.security;

import com.nimbusds.jose.shaded.gson.Gson;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import org.apache.http.entity.ContentType;

public class JdeAisRequestWrapper extends HttpServletRequestWrapper {
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";

    private static final String ENVIRONMENT = "environment";
    /**
     * This is null unless the constructor read a JSON body; when it is set, getInputStream replays
     * these bytes.
     */
    private byte[] content;
    /**
     * Gson maps a JSON object to a Map, so only an object body makes the named fields available;
     * an array or a primitive leaves every field null.
     */
    private Object json;

    public JdeAisRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // Only POST and PUT with a JSON content type are read, with or without parameters such as
        // "application/json; charset=UTF-8".
        boolean methodCanContainBody = request.getMethod().equals("POST") || request.getMethod().equals("PUT");
        if (methodCanContainBody && isJson(request.getContentType())) {
            InputStream is = request.getInputStream();
            if (is != null) {

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The original stream is drained here, so from this point the buffered bytes are
                // the only copy of the body.
                is.transferTo(buffer);
                content = buffer.toByteArray();

                Gson gson = new Gson();
                // The body is decoded as UTF-8 whatever charset the content type declares, and
                // malformed JSON makes Gson throw out of this constructor.
                json = gson.fromJson(new String(content, StandardCharsets.UTF_8), Object.class);
            }
        }
    }

    /**
     * Whether the content type is "application/json", whatever parameters follow it.
     */
    public static boolean isJson(String contentType) {
        // "application/json; charset=UTF-8" splits and trims to "application/json" and matches,
        // while "text/plain" or a null type does not.
        return contentType != null && ContentType.APPLICATION_JSON.getMimeType().equals(contentType.split(";")[0].trim());
    }

    public Object getField(String name) {
        if (json instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) json;
            return map.get(name);
        } else {
            return null;
        }
    }
    public String getFieldString(String name) {
        Object field = getField(name);
        // Values that are not strings come back through toString, so a number 5 parsed by Gson
        // reads as "5.0".
        return field != null ? field.toString() : null;
    }

    public String getUsername() {
        return getFieldString(USERNAME);
    }

    public String getPassword() {
        return getFieldString(PASSWORD);
    }

    public String getToken() {
        return getFieldString(TOKEN);
    }

    public String getEnvironment() {
        return getFieldString(ENVIRONMENT);
    }

    public Object getJson() {
        return json;
    }

    public byte[] getContent() {
        return content;
    }

    public String getBody() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public String getHeader(String name) {
        HttpServletRequest request = (HttpServletRequest) getRequest();
        // Credentials in the JSON body are exposed as a Basic Authorization header
        if ("Authorization".equals(name) && getUsername() != null && getPassword() != null) {
            // For example, username "a" and password "b" give "Basic YTpi".
            String encoding = Base64.getEncoder().encodeToString((getUsername() + ":" + getPassword()).getBytes(StandardCharsets.UTF_8));
            return "Basic " + encoding;
        }
        return request.getHeader(name);
    }
    @Override
    public Enumeration<String> getHeaderNames() {
        Enumeration<String> e = super.getHeaderNames();
        // "Authorization" is appended under the same rule as getHeader, even when the wrapped
        // request already lists it.
        if (getUsername() != null && getPassword() != null) {
            ArrayList<String> list = new ArrayList<>();
            while (e.hasMoreElements()) {
                list.add(e.nextElement());
            }
            list.add("Authorization");
            return Collections.enumeration(list);
        }
        return e;
    }

    @Override
    public ServletInputStream  getInputStream() throws IOException  {
        if (content == null) {
            return super.getInputStream();
        } else {
            // Each call starts a fresh stream over the same bytes, so the body can be read again
            // from the beginning.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
            return new ServletInputStream() {
                @Override
                public int read() throws IOException {
                    return byteArrayInputStream.read();
                }

                @Override
                public boolean isFinished() {
                    return false;
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setReadListener(ReadListener readListener) {

                }
            };
        }
    }
}
