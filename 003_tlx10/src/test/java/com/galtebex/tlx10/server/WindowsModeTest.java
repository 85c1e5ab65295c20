/*
 * Drives the running server over real HTTP as a browser using Basic credentials, with its own
 * in-memory mapping database. It checks the sign-in challenge, the pages for each configured
 * server, the JSON proxy, logon records, the licence check and actuator access. Signing in is two
 * steps: an unauthenticated call gets 401, then a call with credentials gets a 302 back to the
 * same path with ?continue, and the client keeps the session cookie. The listener request lists
 * are static and shared with every test in the JVM, so each test clears them just before the step
 * it inspects. MockMvc is used only where a non-local remote address must be set.
 */
package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.audit.LogonHistory;
import com.galtebex.tlx10.common.persistence.repositories.setting.audit.LogonHistoryRepository;

import java.net.http.HttpRequest;
import java.time.Duration;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** The jobs of WINDOWS mode, through the server as it is wired, signed in with Basic credentials. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=TEST", ServerTestSupport.SETTINGS,
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-windows;DB_CLOSE_DELAY=-1"})
@AutoConfigureMockMvc
class WindowsModeTest extends ServerTestSupport {

    @Autowired
    LogonHistoryRepository logonHistoryRepository;

    @Autowired
    MockMvc mockMvc;

    @BeforeEach
    void clearHistory() {
        // The logon history lives in an in-memory database shared by all tests of the context, and
        // the tests that count rows need it empty.
        logonHistoryRepository.deleteAll();
    }

    /** Signs jdoe in: the first request with credentials signs in and goes back to the saved request. */
    void signIn() throws Exception {
        // No credentials yields the challenge. The next call, with credentials, is answered with a
        // redirect instead of the page.
        assertThat(get("/whoami", null).statusCode()).isEqualTo(401);
        HttpResponse<String> signIn = get("/whoami", "jdoe");
        assertThat(signIn.statusCode()).isEqualTo(302);
        assertThat(signIn.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/whoami?continue"));
    }

    @Test
    void unauthenticatedRequestsGetTheBasicChallengeAndBadPasswordsAreRefused() throws Exception {
        HttpResponse<String> challenge = get("/", null);
        assertThat(challenge.statusCode()).isEqualTo(401);
        assertThat(challenge.headers().firstValue("WWW-Authenticate")).hasValue("Basic realm=\"TLX10\"");
        // A known user with a wrong password is still refused with 401.
        assertThat(send(request("/whoami", null).header("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("jdoe:wrong".getBytes())).GET().build()).statusCode()).isEqualTo(401);
    }

    @Test
    void whoamiAndHomeShowTheSignedInWindowsUserAndConfiguredServers() throws Exception {
        signIn();
        // The ?continue form of the path returns the page itself once signed in.
        assertThat(get("/whoami?continue", "jdoe").body()).contains("<strong>jdoe</strong>");
        String home = get("/", "jdoe").body();
        // no Studio server is configured for the instance
        assertThat(home).contains("href=\"/jde\"", "href=\"/das\"").doesNotContain("href=\"/studio\"");
    }

    @Test
    void jdePageCarriesTheUrlAndAPasswordResetAtTheEnterpriseServer() throws Exception {
        signIn();
        // Cleared so that the reset caused by this page is the only entry, not one left by an
        // earlier test.
        XML_REQUESTS.clear();
        // User=x is not echoed back: the form's User field is the signed-in jdoe, and only Env is
        // carried into the action URL.
        String page = get("/jde?Env=1&User=x", "jdoe").body();
        assertThat(page).contains("action=\"http://jde.example:8081/jde/E1Menu.maf?Env=1\"",
                "name=\"User\" value=\"jdoe\"", "name=\"Environment\" value=\"JDV920\"", "name=\"Role\" value=\"*ALL\"");
        // Captures the generated password from the form so it can be matched against the one sent
        // to the enterprise server.
        Matcher password = Pattern.compile("name=\"Password\" value=\"([^\"]+)\"").matcher(page);
        assertThat(password.find()).isTrue();
        assertThat(XML_REQUESTS).hasSize(1);
        // The user name goes to the enterprise server in upper case as szGroup.
        assertThat(XML_REQUESTS.get(0)).contains("<param name='szGroup'>JDOE</param>",
                "<param name='szOWPassword'>" + password.group(1) + "</param>", "user='JDE'", "environment='JDV920'");
        // Exactly one history row is written, named after the page.
        assertThat(logonHistoryRepository.findAll()).extracting(LogonHistory::getEvent, LogonHistory::getUserName)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("Success /jde", "jdoe"));
    }

    @Test
    void dasAndStudioPagesUseTheirOwnServersAndWhatTheySupport() throws Exception {
        signIn();
        String das = get("/das", "jdoe").body();
        assertThat(das).contains("action=\"http://das.example:8081/DASWeb/DASWeb.application\"", "name=\"Password\"");
        // without tl.jde_private_key there is no token, and Studio takes no password
        String studio = get("/studio", "jdoe").body();
        assertThat(studio).contains("No credentials can be passed on").doesNotContain("name=\"Password\"");
    }

    @Test
    void aisProxyForwardsWithTheRewrittenCredentials() throws Exception {
        String json = "{\"username\":\"jdoe\",\"password\":\"secret\",\"environment\":\"JDV900\",\"deviceName\":\"x\"}";
        // No Authorization header here, so the username and password in the JSON body are what
        // sign in, and the answer is a 302.
        HttpRequest tokenRequest = request("/jderest/v2/tokenrequest?x=1", null).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        // the first request signs in; the signed-in session is then forwarded
        assertThat(send(tokenRequest).statusCode()).isEqualTo(302);
        // Cleared so that index 0 is the request forwarded by the next send.
        AIS_REQUESTS.clear();
        // The same request, now carrying the session cookie, is forwarded to the AIS listener.
        HttpResponse<String> reply = send(tokenRequest);
        assertThat(reply.body()).isEqualTo("{\"ais\":\"reply\"}");
        assertThat(reply.headers().allValues("Set-Cookie")).contains("ais1=a", "ais2=b");
        Map<String, String> forwarded = AIS_REQUESTS.get(0);
        assertThat(forwarded.get("path")).isEqualTo("/jderest/v2/tokenrequest?x=1");
        // The password in the body is replaced, while the other fields pass through.
        assertThat(forwarded.get("body")).contains("\"username\":\"jdoe\"", "\"deviceName\":\"x\"").doesNotContain("\"secret\"");
        // "null" is how the listener records a missing header: with credentials in the body, no
        // Basic header is added.
        assertThat(forwarded.get("authorization")).isEqualTo("null");
        // the logon is recorded once the reply has gone out
        await().atMost(Duration.ofSeconds(5)).untilAsserted(() -> assertThat(logonHistoryRepository.findAll())
                .extracting(LogonHistory::getJdeEnvironment).containsExactly("JDV900"));

        // without a JSON body the reset password goes as Basic credentials
        send(request("/jderest/v2/formservice?a=b", "jdoe").GET().build());
        // substring(6) strips the "Basic " prefix before decoding.
        String basic = new String(Base64.getDecoder().decode(AIS_REQUESTS.get(1).get("authorization").substring(6)));
        assertThat(basic).startsWith("jdoe:").isNotEqualTo("jdoe:secret");

        // a JSON body with no credentials, sent with a Basic header, goes unchanged with the reset password
        String form = "{\"formName\":\"P01012_W01012B\"}";
        // Cleared so that index 0 is the reset this request triggers.
        XML_REQUESTS.clear();
        send(request("/jderest/v2/formservice", "jdoe").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build());
        assertThat(AIS_REQUESTS.get(2).get("body")).isEqualTo(form);
        // Ties the Basic password sent to AIS to the password the reset sent to the enterprise
        // server.
        Matcher reset = Pattern.compile("<param name='szOWPassword'>([^<]+)</param>").matcher(XML_REQUESTS.get(0));
        assertThat(reset.find()).isTrue();
        assertThat(new String(Base64.getDecoder().decode(AIS_REQUESTS.get(2).get("authorization").substring(6))))
                .isEqualTo("jdoe:" + reset.group(1));

        // a token in the body is passed on without signing in
        send(request("/jderest/v2/formservice", null).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"token\":\"abc\"}")).build());
        // A token body is forwarded as sent, with no Basic header added, although this request
        // carries no credentials.
        assertThat(AIS_REQUESTS.get(3).get("body")).isEqualTo("{\"token\":\"abc\"}");
        assertThat(AIS_REQUESTS.get(3).get("authorization")).isEqualTo("null");

        // a JSON type with a charset has its credentials replaced too
        send(request("/jderest/v2/tokenrequest", null).header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build());
        // The parameter after the media type does not stop the body from being treated as JSON.
        assertThat(AIS_REQUESTS.get(4).get("body")).contains("\"username\":\"jdoe\"").doesNotContain("\"secret\"");
    }

    @Test
    void licencePageOnceMoreThanTenUsersSignedInWithoutAKey() throws Exception {
        signIn();
        // Ten other users are added, and the page still renders for jdoe. The eleventh user saved
        // below tips it over to the licence message.
        for (int i = 0; i < 10; i++) {
            logonHistoryRepository.save(new LogonHistory("Success /jde", "127.0.0.1", "user" + i, "user" + i, null, new Date(), "JDV920"));
        }
        assertThat(get("/whoami?continue", "jdoe").body()).contains("jdoe");
        logonHistoryRepository.save(new LogonHistory("Success /jde", "127.0.0.1", "user10", "user10", null, new Date(), "JDV920"));
        assertThat(get("/whoami?continue", "jdoe").body())
                .contains("You have more than 10 users configured and the license key cannot be verified.");
        // static paths are served without the check
        HttpResponse<String> css = get("/css/site.css", "jdoe");
        // The file does not exist, but the 404 body is not the licence page, so static paths skip
        // the check.
        assertThat(css.statusCode()).isEqualTo(404);
        assertThat(css.body()).doesNotContain("license key cannot be verified");
    }

    @Test
    void actuatorAnswersLocalhostOnly() throws Exception {
        // The real client connects from loopback, so health answers.
        assertThat(get("/actuator/health", null).body()).contains("UP");
        // MockMvc lets the remote address be set to a non-local one, which must be refused with
        // 403.
        mockMvc.perform(MockMvcRequestBuilders.get("/actuator/health").with(request -> {
            request.setRemoteAddr("192.0.2.10");
            return request;
        })).andExpect(status().isForbidden());
    }
}
