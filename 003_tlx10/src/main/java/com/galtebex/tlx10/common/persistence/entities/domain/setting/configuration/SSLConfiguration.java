package com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.sql.Blob;

/**
 * The TLS key store of a server (by host name): the store itself, its password, the key's alias and
 * the store type (such as PKCS12 or JKS).
 */
@Entity
@Table(name = "SSL_CONFIGURATION")
public class SSLConfiguration {

    @Id
    @Column(name = "SERVER")
    private String server;

    @Lob
    @Column(name = "CERTIFICATE")
    private Blob certificate;

    @Column(name = "PASSWORD")
    private String password;

    @Column(name = "ALIAS")
    private String alias;

    @Column(name = "TYPE")
    private String type;

    protected SSLConfiguration() {
    }

    public SSLConfiguration(String server, Blob certificate, String password, String alias, String type) {
        this.server = server;
        this.certificate = certificate;
        this.password = password;
        this.alias = alias;
        this.type = type;
    }

    public String getServer() {
        return server;
    }

    public Blob getCertificate() {
        return certificate;
    }

    public String getPassword() {
        return password;
    }

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }
}
