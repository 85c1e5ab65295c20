package com.galtebex.tlx10.server.saml;

import java.time.Duration;
import java.time.Instant;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ErrorCodes;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider.AssertionToken;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;

/**
 * Validates the conditions of a signed assertion (its signature is checked before): the issuer is
 * the asserting party, the time window holds (five minutes of clock skew), this relying party is an
 * audience, and a bearer confirmation names this server's assertion consumer service and carries a
 * NotOnOrAfter that has not passed, as the Web Browser SSO profile requires. It takes the place of
 * Spring Security's default assertion validator, which needs a newer OpenSAML than 4.0.1, the version
 * this build uses.
 */
public class Saml2AssertionValidator implements Converter<AssertionToken, Saml2ResponseValidatorResult> {

    private static final Duration CLOCK_SKEW = Duration.ofMinutes(5);
    private static final String BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

    @Override
    public Saml2ResponseValidatorResult convert(AssertionToken token) {
        Assertion assertion = token.getAssertion();
        RelyingPartyRegistration registration = token.getToken().getRelyingPartyRegistration();
        Instant now = Instant.now();
        String id = assertion.getID();

        if (assertion.getIssuer() == null
                || !registration.getAssertingPartyMetadata().getEntityId().equals(assertion.getIssuer().getValue())) {
            return failure("Assertion " + id + " is not issued by " + registration.getAssertingPartyMetadata().getEntityId());
        }
        Conditions conditions = assertion.getConditions();
        if (conditions != null) {
            if (conditions.getNotBefore() != null && now.plus(CLOCK_SKEW).isBefore(conditions.getNotBefore())) {
                return failure("Assertion " + id + " is not valid yet");
            }
            if (conditions.getNotOnOrAfter() != null && !now.minus(CLOCK_SKEW).isBefore(conditions.getNotOnOrAfter())) {
                return failure("Assertion " + id + " has expired");
            }
            boolean restricted = false;
            boolean audience = false;
            for (AudienceRestriction restriction : conditions.getAudienceRestrictions()) {
                restricted = true;
                for (Audience value : restriction.getAudiences()) {
                    audience |= registration.getEntityId().equals(value.getURI());
                }
            }
            if (restricted && !audience) {
                return failure("Assertion " + id + " is not meant for " + registration.getEntityId());
            }
        }
        if (assertion.getSubject() == null) {
            return failure("Assertion " + id + " has no subject");
        }
        for (SubjectConfirmation confirmation : assertion.getSubject().getSubjectConfirmations()) {
            SubjectConfirmationData data = confirmation.getSubjectConfirmationData();
            if (BEARER.equals(confirmation.getMethod()) && data != null
                    && registration.getAssertionConsumerServiceLocation().equals(data.getRecipient())
                    && data.getNotOnOrAfter() != null && now.minus(CLOCK_SKEW).isBefore(data.getNotOnOrAfter())) {
                return Saml2ResponseValidatorResult.success();
            }
        }
        return failure("Assertion " + id + " has no valid bearer confirmation for " + registration.getAssertionConsumerServiceLocation());
    }

    private static Saml2ResponseValidatorResult failure(String description) {
        return Saml2ResponseValidatorResult.failure(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, description));
    }
}
