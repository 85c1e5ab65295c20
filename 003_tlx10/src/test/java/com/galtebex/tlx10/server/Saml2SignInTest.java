/*
 * Checks SAML2 sign-in end to end against the server started on a random port, with this class
 * acting as the identity provider. The static block loads a key pair once, and identityProvider
 * hands its certificate to the server before the Spring context is built, so the server can verify
 * what signedResponse signs with IDP_KEY. signedResponse builds a response XML, signs only its
 * assertion and Base64-encodes it; post sends that as the SAMLResponse form field to the address
 * acs() gives. The tests cover the redirect to the identity provider, the metadata, one accepted
 * sign-in and two refused responses.
 */
package com.galtebex.tlx10.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SAML2 sign-in with the relying party from the tl.SAML2_* settings and the identity provider's
 * certificate: the AuthnRequest redirect, the metadata, and a response signed with the identity
 * provider's key pair, made for the run.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "tl.instance=SAML", "tl.AuthenticationType=SAML2",
        "spring.datasource.setting.url=jdbc:h2:mem:setting-saml;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/setting-schema.sql'",
        "spring.datasource.mapping.url=jdbc:h2:mem:mapping-saml;DB_CLOSE_DELAY=-1",
        "tl.SAML2_EntityId=tl-sp", "tl.SAML2_iDPIdentifier=http://idp.example/idp", "tl.SAML2_LoginUrl=http://idp.example/sso",
        "tl.SAML2_SLOUrl=http://idp.example/slo", "tl.SAML2_ResponseUrl=http://idp.example/slo"})
class Saml2SignInTest extends ServerTestSupport {

    // Static, because the static identityProvider method reads the certificate before any test
    // instance exists; both fields come from the same store entry, so the key matches the
    // certificate.
    static final PrivateKey IDP_KEY;
    static final X509Certificate IDP_CERTIFICATE;

    static {
        try {
            // The store file lies in a new temporary directory, so each run gets a path of its
            // own; the entry is then read under alias "idp" with password "changeit".
            KeyStore store = keyStore(Files.createTempDirectory("idp").resolve("idp.p12"), "idp");
            IDP_KEY = (PrivateKey) store.getKey("idp", "changeit".toCharArray());
            IDP_CERTIFICATE = (X509Certificate) store.getCertificate("idp");
        } catch (Exception e) {
            // A checked exception cannot leave a static initializer, so it is wrapped; the class
            // then fails to load and every test in it errors.
            throw new IllegalStateException(e);
        }
    }

    // Calling this static method first initialises the class, so IDP_CERTIFICATE is set before
    // tl.SAML2_x509cert reaches the server.
    @DynamicPropertySource
    static void identityProvider(DynamicPropertyRegistry registry) throws Exception {
        // The MIME encoder breaks the Base64 text into lines of 76 characters separated by CRLF,
        // placed between the PEM header and footer lines.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(IDP_CERTIFICATE.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        registry.add("tl.SAML2_x509cert", () -> pem);
    }

    String acs() {
        // This address is used as the response's Destination, the confirmation's Recipient and the
        // metadata's Location; "tlauth" is the same registration id as in the authenticate and
        // metadata paths.
        return "http://localhost:" + port + "/login/saml2/sso/tlauth";
    }

    /**
     * A response of the identity provider for the user, its assertion signed with the provider's key;
     * time-limited by its conditions and its bearer confirmation, or by neither.
     */
    String signedResponse(String user, boolean timeLimited) throws Exception {
        Instant now = Instant.now();
        // With timeLimited true, the bearer confirmation ends 300 s after now and the Conditions
        // run from now minus 60 s to now plus 300 s, limited to audience tl-sp
        // (tl.SAML2_EntityId). With false, both limits are left out. Instant.toString gives
        // ISO-8601 in UTC, the form xs:dateTime needs. Both Issuer elements match
        // tl.SAML2_iDPIdentifier.
        String xml = "<samlp:Response xmlns:samlp='urn:oasis:names:tc:SAML:2.0:protocol' xmlns:saml='urn:oasis:names:tc:SAML:2.0:assertion'"
                + " ID='_r1' Version='2.0' IssueInstant='" + now + "' Destination='" + acs() + "'>"
                + "<saml:Issuer>http://idp.example/idp</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value='urn:oasis:names:tc:SAML:2.0:status:Success'/></samlp:Status>"
                + "<saml:Assertion ID='_a1' Version='2.0' IssueInstant='" + now + "'>"
                + "<saml:Issuer>http://idp.example/idp</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + user + "</saml:NameID>"
                + "<saml:SubjectConfirmation Method='urn:oasis:names:tc:SAML:2.0:cm:bearer'>"
                + "<saml:SubjectConfirmationData" + (timeLimited ? " NotOnOrAfter='" + now.plusSeconds(300) + "'" : "")
                + " Recipient='" + acs() + "'/></saml:SubjectConfirmation></saml:Subject>"
                + (timeLimited ? "<saml:Conditions NotBefore='" + now.minusSeconds(60) + "' NotOnOrAfter='" + now.plusSeconds(300) + "'>"
                + "<saml:AudienceRestriction><saml:Audience>tl-sp</saml:Audience></saml:AudienceRestriction></saml:Conditions>" : "")
                + "<saml:AuthnStatement AuthnInstant='" + now + "' SessionIndex='s1'><saml:AuthnContext>"
                + "<saml:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:Password</saml:AuthnContextClassRef>"
                + "</saml:AuthnContext></saml:AuthnStatement></saml:Assertion></samlp:Response>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would not find saml:Assertion and
        // item(0) would be null.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element assertion = (Element) document.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
        // Declares ID as an XML ID so that the reference "#_a1" can be resolved while signing;
        // without this, dereferencing fails.
        assertion.setIdAttribute("ID", true);
        XMLSignatureFactory signatures = XMLSignatureFactory.getInstance("DOM");
        // The signature goes inside the assertion it covers, so the enveloped transform takes it
        // out of the digest. Exclusive canonicalisation and a SHA-256 digest follow.
        Reference reference = signatures.newReference("#_a1", signatures.newDigestMethod(DigestMethod.SHA256, null),
                List.of(signatures.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        signatures.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        // RSA-SHA256 over the exclusively canonicalised SignedInfo, which needs IDP_KEY to be an
        // RSA key.
        SignedInfo signedInfo = signatures.newSignedInfo(
                signatures.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                signatures.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), List.of(reference));
        KeyInfoFactory keyInfos = signatures.getKeyInfoFactory();
        // The Subject is the next sibling, so the Signature element is placed after the
        // assertion's Issuer and before Subject.
        DOMSignContext context = new DOMSignContext(IDP_KEY, assertion,
                assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Subject").item(0));
        // KeyInfo carries the certificate as X509Data.
        signatures.newXMLSignature(signedInfo, keyInfos.newKeyInfo(Collections.singletonList(
                keyInfos.newX509Data(Collections.singletonList(IDP_CERTIFICATE))))).sign(context);
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        // Standard (not URL-safe) Base64 of the UTF-8 bytes, the form that post sends as
        // SAMLResponse.
        return Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void signInStartsWithAnAuthnRequestAndTheMetadataIsServed() throws Exception {
        // Without a session, /whoami redirects toward /saml2/authenticate, and that address then
        // redirects to tl.SAML2_LoginUrl with a SAMLRequest query parameter.
        HttpResponse<String> toLogin = get("/whoami", null);
        assertThat(toLogin.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).contains("/saml2/authenticate"));
        HttpResponse<String> toIdp = get("/saml2/authenticate/tlauth", null);
        assertThat(toIdp.headers().firstValue("Location")).hasValueSatisfying(
                l -> assertThat(l).startsWith("http://idp.example/sso?SAMLRequest="));
        assertThat(get("/saml2/service-provider-metadata/tlauth", null).body())
                .contains("entityID=\"tl-sp\"", "Location=\"" + acs() + "\"");
    }

    // URLEncoder escapes the '+', '/' and '=' of the Base64 text; an unescaped '+' would be read
    // as a space in a form body.
    HttpResponse<String> post(String samlResponse) throws Exception {
        return send(request("/login/saml2/sso/tlauth", null).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + URLEncoder.encode(samlResponse, StandardCharsets.UTF_8))).build());
    }

    @Test
    void signedResponseSignsTheUserIn() throws Exception {
        get("/whoami", null);
        // The /whoami request comes first; after the post, the redirect is expected to lead back
        // to it.
        HttpResponse<String> signedIn = post(signedResponse("jdoe", true));
        assertThat(signedIn.statusCode()).isEqualTo(302);
        assertThat(signedIn.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).contains("/whoami"));
        // The signed-in page shows the NameID in a strong element.
        assertThat(get("/whoami?continue", null).body()).contains("<strong>jdoe</strong>");
    }

    @Test
    void tamperedOrTimelessResponsesAreRefused() throws Exception {
        // the same response, its signature broken by another user name after signing
        String tampered = new String(Base64.getDecoder().decode(signedResponse("jdoe", true)), StandardCharsets.UTF_8)
                .replace(">jdoe<", ">admin<");
        // a bearer confirmation without NotOnOrAfter, and no conditions
        for (String response : List.of(Base64.getEncoder().encodeToString(tampered.getBytes(StandardCharsets.UTF_8)),
                signedResponse("jdoe", false))) {
            // Each refused post redirects to an address containing "error", and /whoami still
            // redirects, so no session was created.
            assertThat(post(response).headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).contains("error"));
            assertThat(get("/whoami", null).statusCode()).isEqualTo(302);
        }
    }
}
