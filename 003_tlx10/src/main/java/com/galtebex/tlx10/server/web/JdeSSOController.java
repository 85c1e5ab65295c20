/*
 * Sends signed-in users on to the web client, DAS or Studio through a view that carries out the
 * sign-in. Each GET endpoint builds a path and calls login. login takes protocol, server, port and
 * environment from that service's properties, falling back through first to the web properties,
 * and builds the base URL with generateUrl. Unless the user has no credential mapping, it adds
 * credentials to the model via fillRedirectModel. Login history is then saved, for mapped and
 * unmapped users alike.
 */
package com.galtebex.tlx10.server.web;

import com.galtebex.tlx10.common.util.URLUtil;
import com.galtebex.tlx10.server.config.properties.JdeDASProperties;
import com.galtebex.tlx10.server.config.properties.JdeServiceProperties;
import com.galtebex.tlx10.server.config.properties.JdeStudioProperties;
import com.galtebex.tlx10.server.config.properties.JdeWebProperties;
import com.galtebex.tlx10.server.jde.Authenticator;
import com.galtebex.tlx10.server.security.LoginHistoryService;
import com.galtebex.tlx10.server.security.NoCredentialMappedAuthentication;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * JDE SSO Controller - redirect to JDE modules with authentication token.
 */
@Controller
class JdeSSOController  {
    Logger logger = LoggerFactory.getLogger(JdeSSOController.class);

    @Autowired
    private Authenticator jdeAuthenticator;

    @Autowired
    private JdeWebProperties webProperties;

    @Autowired
    private JdeDASProperties dasProperties;

    @Autowired
    private JdeStudioProperties studioProperties;

    @Autowired
    private LoginHistoryService loginHistoryService;

    /**
     * Only passes the authenticated name to the jde/whoami view; no credentials are looked up.
     */
    @GetMapping(path = "/whoami")
    public String whoami(final Model model, final Authentication user) {
        model.addAttribute("user", user.getName());

        return "jde/whoami";
    }

    @GetMapping(path = "/jde")
    public String jdeLogin(final Model model, final Authentication user, HttpServletRequest request) {
        return loginJde(model, user, request, "/jde");
    }
    
    @GetMapping(path = "/jde/**")
    public String jdeSubPathLogin(final Model model, final Authentication user, HttpServletRequest request) {
        return loginJde(model, user, request, "/jde");
    }

    @GetMapping(path = "/tl")
    public String alternativeJdeLogin(final Model model, final Authentication user, HttpServletRequest request) {
        return loginJde(model, user, request, "/tl");
    }
    
    /**
     * Example: for /jde/E1Menu.maf, removing /jde leaves /E1Menu.maf, so the full URI is used; for
     * /jde or /tl nothing is left and /jde/E1Menu.maf is used. The removal only tests for
     * emptiness, and a non-empty result is never sent on itself.
     */
    private String loginJde(final Model model, final Authentication user, HttpServletRequest request, String mappingPath) {

    	String additionalParameters = URLUtil.getURLParameterString(request, "User");

    	String subPath = request.getRequestURI().replace(mappingPath, "").trim();
    	if (subPath.length() > 0) {
    		subPath = request.getRequestURI();
    	}
    	
        final String jdeURL = (subPath.length() > 0 ? subPath : "/jde/E1Menu.maf")
            + ("".equals(additionalParameters) ? "" : "?" + additionalParameters);

        return
            login(model, user, request, jdeURL, "JDE web server", "jde/sso", webProperties, true, true);
    }

    /**
     * DAS gets a password but never a token, and the request parameters are appended to a fixed
     * DAS path.
     */
    @GetMapping(path = "/das")
    public String dasLogin(final Model model, final Authentication user, HttpServletRequest request) {
        String additionalParameters = URLUtil.getURLParameterString(request, "User");

        final String dasPath = "/DASWeb/DASWeb.application"
            + ("".equals(additionalParameters) ? "" : "?" + additionalParameters);

        return login(model, user, request, dasPath, "DAS server", "jde/das", dasProperties, true, false);
    }

    /**
     * Studio gets a token but never a password, and no request parameters are passed on.
     */
    @GetMapping(path = "/studio")
    public String studioLogin(final Model model, final Authentication user, HttpServletRequest request) {
        return login(model, user, request, "/studio", "JDE Studio", "jde/studio", studioProperties, false, true);
    }

    /**
     * Throws IllegalArgumentException from generateUrl when protocol, server or port is missing in
     * both property sets, before the model or login history is touched. supportsPassword and
     * supportsToken skip the matching Authenticator call, so an unsupported kind reaches
     * fillRedirectModel as null.
     */
    private String login(final Model model, final Authentication user, HttpServletRequest request, final String path, final String name,
                         final String template, final JdeServiceProperties props, final boolean supportsPassword,
                         final boolean supportsToken) {
        final String protocol = first(props.getProtocol(), webProperties.getProtocol());
        final String server = first(props.getServer(), webProperties.getServer());
        final String port = first(props.getPort(), webProperties.getPort());
        final String environment = first(props.getEnvironment(), webProperties.getEnvironment());
        // starALL has no web-property fallback and comes from the service's own properties only.
        final boolean starALL = props.getStarALL();
        final String url = generateUrl(protocol, server, port, name) + path;

        model.addAttribute("url", url);

        if (!(user instanceof NoCredentialMappedAuthentication)) {
            fillRedirectModel(model, user.getName(),
                supportsPassword ? jdeAuthenticator.getPassword(user) : null,
                supportsToken ? jdeAuthenticator.getToken(user) : null, name, environment, starALL);
        }
		loginHistoryService.saveLoginHistory(request, user, environment);
        return template;
    }

    /**
     * A token wins over a password: with both, only accessToken is added and user and password
     * stay out of the model. With neither, no credential attribute is set and the log type reads
     * Redirect. Environment and starAll are added in every case, and the log shows the user name
     * and type but not the password or token.
     */
    private void fillRedirectModel(final Model model, final String userName, final String password,
                                   final String accessToken, final String name, final String environment,
                                   final boolean starALL) {
        String type = "Redirect";
        if (accessToken != null) {
            model.addAttribute("accessToken", accessToken);
            type = "Access token";
        } else if (password != null) {
            model.addAttribute("user", userName);
            model.addAttribute("password", password);
            type = "Password";
        }

        model.addAttribute("environment", environment);
        model.addAttribute("starAll", starALL);

        logger.info("\n{} Module: will authenticate using credentials: \nUsername: {}\nType: {}\nEnvironment: {}\nstarAll: {}\n\n", name,
            userName,
            type, environment, starALL);
    }

    private String generateUrl(final String protocol, final String server, final String port, final String name) {
        if (protocol == null || server == null || port == null) {
            throw new IllegalArgumentException(name + " not configured for instance");
        }

        return UriComponentsBuilder.newInstance()
            .scheme(protocol)
            .host(server)
            .port(port)
            .build()
            .toString();
    }

    /**
     * Returns the first non-null argument, or null for a null array or when all values are null;
     * for example first(null, "https") gives https.
     */
    @SafeVarargs
    private <T> T first(final T... values) {
        if (values != null) {
            for (final T value : values) {
                if (value != null) {
                    return value;
                }
            }
        }

        return null;
    }
}
