/*
 * Maps one sign-in record to a row of LOGON_HISTORY whose id the database generates. It is filled
 * once through the public constructor and exposes only three getters, so its fields cannot be
 * changed through this class after creation. The protected no-argument constructor lets JPA
 * instantiate loaded rows.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.setting.audit;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * One sign-in to a JDE service: the event ("status path"), where it came from, the signed-in user and
 * the JDE user it was mapped to.
 */
@Entity
@Table(name = "LOGON_HISTORY")
public class LogonHistory {

    /**
     * IDENTITY generation: the database assigns the id on insert, so it stays null until the
     * entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "EVENT")
    private String event;

    @Column(name = "CLIENT_IP_ADDRESS")
    private String clientIpAddress;

    @Column(name = "MAPPED_USER_NAME")
    private String mappedUserName;

    @Column(name = "USER_NAME")
    private String userName;

    @Column(name = "CLIENT_BROWSER")
    private String clientBrowser;

    /**
     * Stored as a full timestamp, date and time, rather than as a date only.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LOGON_DATE")
    private Date logonDate;

    @Column(name = "JDE_ENVIRONMENT")
    private String jdeEnvironment;

    protected LogonHistory() {
    }

    public LogonHistory(String event, String clientIpAddress, String mappedUserName, String userName,
                        String clientBrowser, Date logonDate, String jdeEnvironment) {
        this.event = event;
        this.clientIpAddress = clientIpAddress;
        this.mappedUserName = mappedUserName;
        this.userName = userName;
        this.clientBrowser = clientBrowser;
        this.logonDate = logonDate;
        this.jdeEnvironment = jdeEnvironment;
    }

    public String getEvent() {
        return event;
    }

    public String getUserName() {
        return userName;
    }

    public String getJdeEnvironment() {
        return jdeEnvironment;
    }
}
