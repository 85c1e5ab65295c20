/*
 * Proxies every request under /jderest/ to the configured AIS server and streams the AIS response
 * back, and is active only when tl.AuthenticationType is WINDOWS. performAisCall reads a request
 * attribute to decide whether to forward the call unchanged or first attach the user's
 * credentials. Credentials go out as a Bearer token, a Basic header or name and password inside
 * the JSON body. Both paths build the outgoing request with getAisRequest and getAisUrl.
 * executeRequest then copies the incoming headers, calls the shared HttpClient and copies the
 * cookie reset, headers, status and body back to the client.
 */
package com.galtebex.tlx10.server.web;

import com.nimbusds.jose.shaded.gson.Gson;
import com.galtebex.tlx10.common.util.URLUtil;
import com.galtebex.tlx10.server.config.properties.JdeAisProperties;
import com.galtebex.tlx10.server.config.properties.JdeWebProperties;
import com.galtebex.tlx10.server.jde.Authenticator;
import com.galtebex.tlx10.server.security.JdeAisRequestWrapper;
import com.galtebex.tlx10.server.security.LoginHistoryService;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletRequestWrapper;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.Args;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/*
 * AIS Server
 */
@RestController
@ConditionalOnProperty(name = "tl.AuthenticationType", havingValue = "WINDOWS", matchIfMissing = false)
public class JdeAisProxyController {
    /**
     * JSON body keys that are removed when a token is used and overwritten with the mapped
     * credentials when a password is used.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    /**
     * Name of the incoming session cookie that executeRequest tells the client to discard after
     * each proxied call.
     */
    private static final String JSESSIONID_COOKIE = "JSESSIONID";

    /**
     * Request attribute holding a Boolean; performAisCall treats a missing value or TRUE as
     * needing credentials and only FALSE as a plain forward.
     */
    static final String WINDOWS_AUTHENTICATION_ATTR = "WINDOWS_AUTHENTICATION";

    private static Logger logger = LoggerFactory.getLogger(JdeAisProxyController.class);

    /**
     * Re-serializes a JSON body after its username and password entries were changed or removed.
     */
    private Gson gson;

    private final Authenticator jdeAuthenticator;
    private final JdeWebProperties webProperties;
    private final JdeAisProperties aisProperties;
    private final HttpClient httpClient;
    private final LoginHistoryService loginHistoryService;

    public JdeAisProxyController(final Authenticator jdeAuthenticator,
            final JdeWebProperties webProperties,
            final JdeAisProperties aisProperties, final HttpClient httpClient,
			final LoginHistoryService loginHistoryService) {
		this.gson = new Gson();
        this.jdeAuthenticator = jdeAuthenticator;
        this.webProperties = webProperties;
        this.aisProperties = aisProperties;
        this.httpClient = httpClient;
		this.loginHistoryService = loginHistoryService;
    }

    @RequestMapping("/jderest/**")
    public void performAisCall(final Authentication user, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        // The full request URI, /jderest prefix included, becomes the path on the AIS server, and
        // getAisUrl appends the parameter string from URLUtil after it.
        final String path = request.getRequestURI();
        final String additionalParameters = URLUtil.getURLParameterString(request);

        Boolean windowsAuthenticated = (Boolean) request.getAttribute(WINDOWS_AUTHENTICATION_ATTR);
        // Example: null gives true, TRUE gives true, FALSE gives false, so a request that lacks
        // the attribute still gets credentials attached.
        boolean requiredAuth = windowsAuthenticated == null || windowsAuthenticated.booleanValue();
        logger.debug("AIS proxy for {} requires authentication {}", path, requiredAuth);

        if (requiredAuth) {
            performRequestWithAuthentication(path, user, request, response, additionalParameters);
        } else {
            forwardRequest(path, request, response, additionalParameters);
        }
    }

    /**
     * Adds no Authorization header; because copyRequestHeaders skips authorization, the client's
     * own header is not passed on either.
     */
    private void forwardRequest(final String path, final HttpServletRequest request,
            final HttpServletResponse response, final String additionalParameters) throws IOException {
        final HttpUriRequest aisRequest = getAisRequest(path, additionalParameters, request.getMethod());

        // Only POST and PUT requests carry a body here, and the servlet input stream is passed
        // through unchanged.
        if (aisRequest instanceof HttpEntityEnclosingRequest) {
            copyRequestBody(aisRequest, request);
        }

        // Set before the incoming headers are copied; accept-encoding is in the skip list there,
        // so the client's value never replaces gzip.
        aisRequest.setHeader(HttpHeaders.ACCEPT_ENCODING, "gzip");
        executeRequest(aisRequest, request, response, true);
    }

    /**
     * Non-JSON bodies and bodiless methods get only an Authorization header, while JSON bodies go
     * through prepareRequestWithJsonBody, which may also rewrite the body. Login history is
     * written only after the AIS response has been copied to the client, so an IOException from
     * the AIS call ends the method before anything is recorded.
     */
    private void performRequestWithAuthentication(final String path, final Authentication user,
            final HttpServletRequest request,
            final HttpServletResponse response, final String additionalParameters) throws IOException {
        final HttpUriRequest aisRequest = getAisRequest(path, additionalParameters, request.getMethod());
        String environment = null;
        if (aisRequest instanceof HttpEntityEnclosingRequest) {
            // For a JSON body the servlet stream is not copied; prepareRequestWithJsonBody takes
            // the body from the JdeAisRequestWrapper instead.
            boolean isJsonBody = JdeAisRequestWrapper.isJson(request.getContentType());
            if (!isJsonBody) {
                prepareRequestWithoutJsonBody(user, aisRequest);
                copyRequestBody(aisRequest, request);
            } else {
                environment = prepareRequestWithJsonBody(user, request, aisRequest);
            }
        } else {
            prepareRequestWithoutJsonBody(user, aisRequest);
        }

        aisRequest.setHeader(HttpHeaders.ACCEPT_ENCODING, "gzip");

        executeRequest(aisRequest, request, response, true);
        // Only the JSON path yields an environment, and the wrapper may report none, so the web
        // properties supply the default.
        if (environment == null) {
        	environment = webProperties.getEnvironment();
        }
		loginHistoryService.saveLoginHistory(request, user, environment);
    }

	/**
	 * Needs a JdeAisRequestWrapper somewhere in the request's wrapper chain and throws
	 * IllegalStateException otherwise. With a token it sets a Bearer header and strips username
	 * and password from a JSON object body. Without one it puts the mapped name and password into
	 * the body when both keys exist, or else into a Basic header. The entity is always typed
	 * application/json. It is the re-serialized map when that changed, otherwise the wrapper's
	 * content. Returns the environment the wrapper reports.
	 */
	private String prepareRequestWithJsonBody(final Authentication user,
                                          final HttpServletRequest request,
                                          final HttpUriRequest aisRequest) {
        final JdeAisRequestWrapper jdeAisRequest = jdeAisRequest(request);
        if (jdeAisRequest == null) {
            throw new IllegalStateException("Request should have been filtered by JdeAisNegotiateSecurityFilter");
        }

        String jsonAuthBodyValue = null;
        final String token = jdeAuthenticator.getToken(user);
        if (token != null) {
            aisRequest.setHeader("Authorization", "Bearer " + token);
            Object json = jdeAisRequest.getJson();
            if (json instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> jsonBody = (Map<String, Object>) json;
                // Either key alone triggers removal: {username: a, x: 1} is sent as {x: 1}, while
                // a body with neither key keeps its original bytes.
                if (jsonBody.containsKey(USERNAME) || jsonBody.containsKey(PASSWORD)) {
                    jsonBody.remove(USERNAME);
                    jsonBody.remove(PASSWORD);
                    jsonAuthBodyValue = gson.toJson(json);
                }
            }
        } else {
            final String newPassword = jdeAuthenticator.getPassword(user);
            boolean basicAuth = true;
            Object json = jdeAisRequest.getJson();
            if (json instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> jsonBody = (Map<String, Object>) json;
                // Both keys must be present; with only one, the body stays as it was and the
                // credentials go into a Basic header instead.
                if (jsonBody.containsKey(USERNAME) && jsonBody.containsKey(PASSWORD)) {
                    jsonBody.put(USERNAME, user.getName());
                    jsonBody.put(PASSWORD, newPassword);
                    jsonAuthBodyValue = gson.toJson(json);
                    basicAuth = false;
                }
            }

            // Example: user name u and password p encode "u:p" as UTF-8 Base64, which is sent as
            // Basic dTpw.
            if (basicAuth) {
                final String encoding = Base64.getEncoder().encodeToString((user.getName() + ":" + newPassword).getBytes(StandardCharsets.UTF_8));
                aisRequest.setHeader("Authorization", "Basic " + encoding);
            }
        }

        HttpEntity entity;
        if (jsonAuthBodyValue != null) {
            entity = new StringEntity(jsonAuthBodyValue, ContentType.APPLICATION_JSON);
        } else {
            // Nothing was changed, so the bytes held by the wrapper are sent as they are.
            entity = new ByteArrayEntity(jdeAisRequest.getContent(), ContentType.APPLICATION_JSON);
        }
        ((HttpEntityEnclosingRequest) aisRequest).setEntity(entity);
        return jdeAisRequest.getEnvironment();
    }

    /**
     * Unwraps ServletRequestWrapper layers recursively until a JdeAisRequestWrapper turns up, and
     * returns null once the innermost request is reached without one.
     */
    private JdeAisRequestWrapper jdeAisRequest(final ServletRequest request) {
        if (JdeAisRequestWrapper.class.isAssignableFrom(request.getClass())) {
            return (JdeAisRequestWrapper) request;
        }

        if (request instanceof ServletRequestWrapper) {
            return jdeAisRequest(((ServletRequestWrapper) request).getRequest());
        }

        return null;
    }

    /**
     * Prefers a Bearer token; only when getToken returns null is the mapped password fetched and
     * sent as Basic over name:password in UTF-8.
     */
    private void prepareRequestWithoutJsonBody(final Authentication user, final HttpUriRequest aisRequest) {
        final String token = jdeAuthenticator.getToken(user);
        if (token != null) {
            aisRequest.setHeader("Authorization", "Bearer " + token);
        } else {
            final String newPassword = jdeAuthenticator.getPassword(user);
            final String encoding = Base64.getEncoder().encodeToString((user.getName() + ":" + newPassword).getBytes(StandardCharsets.UTF_8));
            aisRequest.setHeader("Authorization", "Basic " + encoding);
        }
    }

    /**
     * Method names are matched exactly and case-sensitively; PATCH, OPTIONS and any others throw
     * UnsupportedOperationException before anything is sent.
     */
    private HttpUriRequest getAisRequest(final String path, final String additionalParameters,
            final String method) {
        if (method.equals("POST")) {
            return new HttpPost(getAisUrl(path, additionalParameters));
        }
        if (method.equals("PUT")) {
            return new HttpPut(getAisUrl(path, additionalParameters));
        }
        if (method.equals("GET")) {
            return new HttpGet(getAisUrl(path, additionalParameters));
        }
        if (method.equals("DELETE")) {
            return new HttpDelete(getAisUrl(path, additionalParameters));
        }
        if (method.equals("HEAD")) {
            return new HttpHead(getAisUrl(path, additionalParameters));
        }
        throw new UnsupportedOperationException("Request Method Not Supported: " + method);
    }

    /**
     * The AIS protocol falls back to the web protocol, but the port has no fallback and must be
     * non-empty. Example: port 8080, path /jderest/x and parameters a=1 join as protocol, "://",
     * server, ":8080", "/jderest/x" and "?a=1". An empty parameter string adds no question mark.
     */
    private String getAisUrl(final String path, final String additionalParameters) {
        final String aisServer = aisProperties.getServer();
        final String aisPort = aisProperties.getPort();
        if (aisPort == null || "".equals(aisPort)) {
            throw new IllegalStateException("AIS Server Port not configured.");
        }

        String protocol = aisProperties.getProtocol();
        if (protocol == null) {
            protocol = webProperties.getProtocol();
        }
        return protocol + "://" + aisServer + ":" + aisPort + path + ("".equals(additionalParameters) ? ""
            : "?" + additionalParameters);
    }

    /**
     * Wraps the servlet input stream with no known length and no buffering, so the body is read
     * once, while HttpClient sends it; the client's Content-Type is kept on the entity.
     */
    private void copyRequestBody(final HttpUriRequest aisRequest, final HttpServletRequest request) throws IOException {
        final InputStreamEntity entity = new InputStreamEntity(request.getInputStream());
        entity.setContentType(request.getContentType());
        ((HttpEntityEnclosingRequest) aisRequest).setEntity(entity);
    }

    /**
     * Copies only the first value of each header not skipped, since getHeader returns one value.
     * Names are compared in lower case, and a header already on the outgoing request is replaced
     * rather than duplicated.
     */
    private void copyRequestHeaders(final HttpUriRequest aisRequest, final HttpServletRequest request) {
        // do not copy these headers since you could get invalid data
        final Set<String> excludeHeaders = new HashSet<>(Arrays.asList("host", "content-length", "accept-encoding", "connection", "authorization"));

        final Enumeration<String> headers = request.getHeaderNames();
        while (headers.hasMoreElements()) {
            final String headerName = headers.nextElement();
            if (!excludeHeaders.contains(headerName.toLowerCase())) {
                logger.debug("Copying header: {}", headerName);
                final String headerValue = request.getHeader(headerName);
                final Header[] matchingHeaders = aisRequest.getHeaders(headerName);
                if (matchingHeaders == null || matchingHeaders.length == 0) {
                    aisRequest.addHeader(headerName, headerValue);
                } else {
                    aisRequest.setHeader(headerName, headerValue);
                }
            } else {
                logger.debug("Skipping header: {}", headerName);
            }
        }
    }

    /**
     * Incoming headers are copied only after the Authorization and Accept-Encoding values were
     * set, which the skip list leaves in place. The status is set before writeToResponse starts
     * writing the body.
     */
    private void executeRequest(final HttpUriRequest outgoingRequest, final HttpServletRequest request,
            final HttpServletResponse response, boolean copyIncomingHeaders) throws IOException {
        if (copyIncomingHeaders) {
            copyRequestHeaders(outgoingRequest, request);
        }
        logger.debug("Calling URL: {}", outgoingRequest.getURI());
        final HttpResponse aisResponse = httpClient.execute(outgoingRequest);
        // getCookies returns null when the client sent no cookies, hence the check.
        if (request.getCookies() != null) {
            Optional<Cookie> existingCookie = Arrays.stream(request.getCookies())
                    .filter(cookie -> cookie.getName().equals(JSESSIONID_COOKIE)).findAny();
            if (existingCookie.isPresent()) {
                // An empty JSESSIONID with max age 0 asks the client to delete the session cookie
                // it sent.
                Cookie jSessionCookie = new Cookie(JSESSIONID_COOKIE, "");
                jSessionCookie.setMaxAge(0);
                response.addCookie(jSessionCookie);
            }
        }

        // Hop-by-hop headers describe the connection to the AIS server and are not passed on.
        final Set<String> excludeHeaders = new HashSet<>(Arrays.asList("transfer-encoding", "connection", "keep-alive"));
        // a header this server set is replaced by the AIS server's; the AIS server's repeated headers and cookies are all kept
        final Set<String> copiedHeaders = new HashSet<>();

        final Header[] headers = aisResponse.getAllHeaders();
        for (final Header header : headers) {
            if (!excludeHeaders.contains(header.getName().toLowerCase())) {
                // Example: with two Vary headers from AIS, the first replaces any Vary already on
                // the response and the second is added beside it.
                boolean repeated = !copiedHeaders.add(header.getName().toLowerCase());
                if (repeated || response.getHeader(header.getName()) == null || "set-cookie".equalsIgnoreCase(header.getName())) {
                    response.addHeader(header.getName(), header.getValue());
                } else {
                    response.setHeader(header.getName(), header.getValue());
                }
            }
        }

        // The AIS status code is passed through as is, error codes included.
        response.setStatus(aisResponse.getStatusLine().getStatusCode());
        writeToResponse(aisResponse.getEntity(), response);
    }

    /**
     * Streams the AIS entity into the servlet output and closes the entity stream even when the
     * copy fails.
     */
    private void writeToResponse(final HttpEntity entity, HttpServletResponse response) throws IOException {
        // responses without a body (e.g. HEAD) carry no entity
        if (entity == null) {
            return;
        }
        final InputStream inStream = entity.getContent();
        if (inStream == null) {
            return;
        }

        try {
            // Throws IllegalArgumentException for a declared length above Integer.MAX_VALUE; an
            // unknown length, reported as -1, passes.
            Args.check(entity.getContentLength() <= Integer.MAX_VALUE,
                "HTTP entity too large to be buffered in memory");

            OutputStream outputStream = response.getOutputStream();
            long transferred = inStream.transferTo(outputStream);
            logger.debug("transferred to response: {}", transferred);
            outputStream.flush();
        } finally {
            inStream.close();
        }
    }
}
