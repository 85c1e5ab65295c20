package com.galtebex.tlx10.common.util;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Request parameters as a URL query string.
 */
public final class URLUtil {

    /** The marker Spring Security adds to a saved request it returns to: the server's own, never passed on. */
    private static final String SAVED_REQUEST_MARKER = "continue";

    private URLUtil() {
    }

    /**
     * The request's parameters as "name=value&amp;..." (URL-encoded, in request order, every value of
     * a repeated name), or "" when it has none; the saved-request marker is left out.
     */
    public static String getURLParameterString(HttpServletRequest request) {
        return getURLParameterString(request, new String[0]);
    }

    /**
     * The same, leaving out the parameters of the given names.
     */
    public static String getURLParameterString(HttpServletRequest request, String... leftOut) {
        List<String> excluded = Arrays.asList(leftOut);
        StringJoiner query = new StringJoiner("&");
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            if (excluded.contains(parameter.getKey()) || SAVED_REQUEST_MARKER.equals(parameter.getKey())) {
                continue;
            }
            String name = URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8);
            for (String value : parameter.getValue()) {
                query.add(value.isEmpty() ? name : name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
