/*
 * JPA entity for one row of CREDENTIAL, linking an owner to a system user name and an e-mail
 * address. Rows are built with the three-value constructor and read through getters only. The id
 * comes from the database's identity column, so getId returns null until the row is inserted.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.mapping;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Cross reference of an owner (the signed-in user) to a system user name it may sign in to JDE as.
 */
@Entity
@Table(name = "CREDENTIAL")
public class Credential {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "OWNER", nullable = false)
    private String owner;

    @Column(name = "SYSTEM_USER_NAME")
    private String systemUserName;

    @Column(name = "OWNER_EMAIL")
    private String ownerEmail;

    /**
     * The no-argument constructor that the JPA provider uses to load rows.
     */
    protected Credential() {
    }

    public Credential(String owner, String systemUserName, String ownerEmail) {
        this.owner = owner;
        this.systemUserName = systemUserName;
        this.ownerEmail = ownerEmail;
    }

    public Long getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getSystemUserName() {
        return systemUserName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }
}
