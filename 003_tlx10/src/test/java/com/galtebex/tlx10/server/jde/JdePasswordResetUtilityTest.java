/*
 * Checks that a password reset that cannot be carried out throws instead of returning a password.
 * It tries a closed enterprise port, then a missing attempts limit.
 */
package com.galtebex.tlx10.server.jde;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galtebex.tlx10.server.config.properties.JdeAdminProperties;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** Password resets that cannot be made hand out no password. */
class JdePasswordResetUtilityTest {

    @Test
    void unreachableEnterpriseServerOrUnsetLimitsFailTheReset() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port number with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        JdeAdminProperties properties = new JdeAdminProperties();
        properties.setJdeAdminServer("localhost");
        properties.setJdeAdminPort(closedPort);
        properties.setEnvironment("JDV920");
        properties.setJdeAdminUser("JDE");
        properties.setJdeAdminPassword("jde");
        properties.setMaxFrequency("90");
        properties.setMaxAllowedAttempts("3");
        // The failure message names the user in upper case.
        assertThatThrownBy(() -> JdePasswordResetUtility.doResetPassword("jdoe", true, true, properties))
                .isInstanceOf(IllegalStateException.class).hasMessageContaining("JDOE");

        // With the limit unset, the reset fails with IllegalArgumentException instead of the
        // connection failure above.
        properties.setMaxAllowedAttempts(null);
        assertThatThrownBy(() -> JdePasswordResetUtility.doResetPassword("jdoe", true, true, properties))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("max allowed attempts");
    }
}
