/*
 * Answers getPassword by resetting the principal's password on the enterprise server and returning
 * the generated value; getToken yields null. The admin properties are field-injected, so an
 * instance built outside Spring has a null adminProperties, and a reset then fails with
 * NullPointerException. Failures from JdePasswordResetUtility propagate unchanged.
 */
package com.galtebex.tlx10.server.jde;

import com.galtebex.tlx10.server.config.properties.JdeAdminProperties;
import com.galtebex.tlx10.server.security.CredentialSelectionAuthentication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;

public class ResetPasswordAuthenticator implements Authenticator {

    @Autowired
    private JdeAdminProperties adminProperties;

    @Override
    public String getPassword(Authentication credentialResult) {
        // A credential selection targets its system user name rather than the principal name.
        if (credentialResult instanceof CredentialSelectionAuthentication) {
            // the target user name comes from the selected credential
            CredentialSelectionAuthentication selectedCredential = (CredentialSelectionAuthentication) credentialResult;
            // Both flags false means no forced change and a last-change date of 2020/01/01.
            return JdePasswordResetUtility.doResetPassword(selectedCredential.getSystemUserName(),
                    false,
                    false,
                    adminProperties);
        }
        // Any other Authentication resets the account named by getName.
        return JdePasswordResetUtility.doResetPassword(credentialResult.getName(),
                false,
                false,
                adminProperties
        );
    }

    @Override
    public String getToken(Authentication credentialResult) {
        return null;
    }
}
