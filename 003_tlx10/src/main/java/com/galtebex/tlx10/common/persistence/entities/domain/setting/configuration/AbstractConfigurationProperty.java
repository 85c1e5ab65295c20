/*
 * Holds the id, name and instance columns shared by the two setting entities, each of which maps
 * the value column in its own table. As a mapped superclass it has no table of its own and cannot
 * be queried directly.
 */
package com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

/**
 * A setting (tl.NAME) of an application instance, or of every instance when the instance is DEFAULT.
 */
@MappedSuperclass
public abstract class AbstractConfigurationProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    /**
     * A generated schema declares NAME and APPLICATION_INSTANCE_ID NOT NULL.
     */
    @Column(name = "NAME", nullable = false)
    private String name;

    @Column(name = "APPLICATION_INSTANCE_ID", nullable = false)
    private String applicationInstanceId;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplicationInstanceId() {
        return applicationInstanceId;
    }

    public void setApplicationInstanceId(String applicationInstanceId) {
        this.applicationInstanceId = applicationInstanceId;
    }

    /**
     * Subclasses choose how the value is stored; callers read and write it only through these two
     * methods.
     */
    public abstract String getValue();

    public abstract void setValue(String value);
}
