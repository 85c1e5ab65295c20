package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The mail server that password reset mails are sent through, from the tl.SMTP* settings.
 */
@Configuration
public class SmtpProperties {

    @Value("${tl.SMTPServer:#{null}}")
    private String server;

    @Value("${tl.SMTPPort:25}")
    private int port;

    @Value("${tl.SMTPSender:#{null}}")
    private String sender;

    @Value("${tl.SMTPPassword:#{null}}")
    private String password;

    @Value("${tl.SMTPSubject:#{null}}")
    private String subject;

    @Value("${tl.SMTPTransport:#{null}}")
    private String transport;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
