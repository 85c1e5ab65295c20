package com.galtebex.tlx10.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Application starter
 */
@SpringBootApplication
public class ServerApplication {
    /**
     * @param args the first argument not starting with "-" is taken as the application instance ID
     *             and stored in the "tl.instance" system property
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            String instanceId = null;
            for (String arg : args) {
                // Options such as "--server.port=8080" are skipped; only the first bare argument
                // becomes the instance ID.
                if (!arg.startsWith("-")) {
                    instanceId = arg;
                    break;
                }
            }
            if (instanceId != null) {
                System.setProperty("tl.instance", instanceId);
            }
        }
        // The property is set before Spring starts, so ${tl.instance} can resolve to it.
        SpringApplication.run(ServerApplication.class, args);
    }
}
