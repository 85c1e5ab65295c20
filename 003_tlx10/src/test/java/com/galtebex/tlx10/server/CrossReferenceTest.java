package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.Credential;
import com.galtebex.tlx10.common.persistence.repositories.mapping.CredentialJpaRepository;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Credential cross reference (tl.EnableXREF) in WINDOWS mode, and the password reset by mail it allows. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=TEST", ServerTestSupport.SETTINGS, "tl.EnableXREF=true",
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-xref;DB_CLOSE_DELAY=-1"})
class CrossReferenceTest extends ServerTestSupport {

    static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    static {
        SMTP.start();
    }

    @DynamicPropertySource
    static void smtp(DynamicPropertyRegistry registry) {
        registry.add("tl.SMTPPort", () -> SMTP.getSmtp().getPort());
    }

    @Autowired
    CredentialJpaRepository credentials;

    @BeforeEach
    void mapCredentials() {
        credentials.deleteAll();
        credentials.saveAll(List.of(new Credential("JDOE", "JDOE", "jdoe@localhost"),
                new Credential("JDOE", "JDE", "jdoe@localhost"), new Credential("NOBODY", "GUEST", null)));
    }

    @Test
    void ownerWithTwoCredentialsChoosesOneAndGetsItsSsoPageAndAPasswordByMail() throws Exception {
        assertThat(get("/jde", null).statusCode()).isEqualTo(401);
        String selection = get("/jde", "jdoe").body();
        assertThat(selection).contains("action=\"/tl/credential-selection\"", "value=\"JDOE\"", "value=\"JDE\"");

        HttpResponse<String> chosen = postForm("/tl/credential-selection", "User=JDE");
        assertThat(chosen.statusCode()).isEqualTo(302);
        assertThat(chosen.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/jde?continue"));

        XML_REQUESTS.clear();
        // the saved request's marker is not passed on to the web server
        assertThat(get("/jde?continue", "jdoe").body()).contains("/jde/E1Menu.maf\"", "name=\"User\" value=\"JDE\"", "name=\"Password\"");
        assertThat(XML_REQUESTS).singleElement().asString().contains("<param name='szToUser'>JDE</param>");
        // without "continue" the chosen owner is asked again
        assertThat(get("/whoami", "jdoe").body()).contains("value=\"JDOE\"", "value=\"JDE\"");

        String confirmation = get("/email?continue", "jdoe").body();
        assertThat(confirmation).contains("Reset the password of <strong>JDE</strong>");
        // a GET resets nothing: the confirmation page's form posts with its anti-forgery token
        assertThat(get("/email?Confirm=true&continue", "jdoe").body()).contains("Reset the password of");
        assertThat(SMTP.getReceivedMessages()).isEmpty();
        assertThat(postForm("/email", "Confirm=true&continue").statusCode()).isEqualTo(403);
        Matcher token = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(confirmation);
        assertThat(token.find()).isTrue();
        assertThat(postForm("/email", "Confirm=true&continue&_csrf=" + token.group(1)).body()).contains("was reset and sent to");
        MimeMessage[] mails = SMTP.getReceivedMessages();
        assertThat(mails).hasSize(2);
        assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo("jdoe@localhost");
        assertThat(GreenMailUtil.getBody(mails[1])).startsWith("Your new password for your ").contains(" user id is: ");
    }

    /** Posts a form as jdoe. */
    HttpResponse<String> postForm(String path, String form) throws Exception {
        return send(request(path, "jdoe").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build());
    }

    @Test
    void domainUserFallsBackToItsNameAndAnUnmappedOwnerGetsNoCredentials() throws Exception {
        get("/whoami", null);
        HttpResponse<String> single = get("/whoami", "CORP\\nobody");
        assertThat(single.statusCode()).isEqualTo(302);
        assertThat(get("/whoami?continue", "CORP\\nobody").body()).contains("<strong>GUEST</strong>");
        // no e-mail address is mapped, so no password can be sent
        assertThat(get("/email", "CORP\\nobody").body()).contains("Cannot reset password without a provided email address");

        ServerTestSupport unmapped = new ServerTestSupport() { };
        unmapped.port = port;
        unmapped.get("/jde", null);
        unmapped.get("/jde", "asmith");
        String page = unmapped.get("/jde?continue", "asmith").body();
        assertThat(page).contains("No credentials can be passed on").doesNotContain("name=\"Password\"");
        assertThat(unmapped.get("/email?continue", "asmith").body()).contains("Cross reference does not have a mapping");
        // the AIS proxy takes the first mapping without a selection page, and forbids an unmapped owner
        ServerTestSupport proxy = new ServerTestSupport() { };
        proxy.port = port;
        assertThat(proxy.get("/jderest/v2/formservice", "asmith").statusCode()).isEqualTo(403);
    }
}
