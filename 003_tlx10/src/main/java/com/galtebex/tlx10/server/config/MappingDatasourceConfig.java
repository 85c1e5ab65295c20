/*
 * Builds a separate JPA stack for mapping entities. Connection settings under
 * spring.datasource.mapping make a DataSource, which backs the "mappings" persistence unit, and
 * that unit's entity manager factory drives its own transaction manager. Repositories in the
 * mapping package and its subpackages are wired to this factory and transaction manager by bean
 * name, so those names must match the @EnableJpaRepositories attributes.
 */
package com.galtebex.tlx10.server.config;

import jakarta.persistence.EntityManagerFactory;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Configuration for mappings
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
        entityManagerFactoryRef = "mappingEntityManagerFactory",
        transactionManagerRef = "mappingTransactionManager",
        basePackages = {"com.galtebex.tlx10.common.persistence.repositories.mapping"}
)
public class MappingDatasourceConfig {
    @Bean(name = "mappingProperties")
    @ConfigurationProperties("spring.datasource.mapping")
    public DataSourceProperties dataSourceProperties() {
        return new DataSourceProperties();
    }

    @Bean(name = "mappingDatasource")
    @ConfigurationProperties(prefix = "spring.datasource.mapping.hikari")
    public DataSource datasource(@Qualifier("mappingProperties") DataSourceProperties properties) {
        // Builds the pool from the url, username, password and driver in mappingProperties. The
        // annotation then binds the spring.datasource.mapping.hikari settings onto the returned
        // DataSource.
        return properties.initializeDataSourceBuilder().build();
    }

    @Bean(name = "mappingEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean(
            Environment env,
            EntityManagerFactoryBuilder builder,
            @Qualifier("mappingDatasource") DataSource dataSource
    ) {
        // Hibernate settings are read one by one from spring.jpa.mapping.hibernate keys, so this
        // unit's dialect, DDL mode, SQL logging and default schema are set under their own prefix.
        Map<String, String> props = new HashMap<>();
        props.put("hibernate.dialect", env.getProperty("spring.jpa.mapping.hibernate.dialect"));
        props.put("hibernate.hbm2ddl.auto", env.getProperty("spring.jpa.mapping.hibernate.hbm2ddl.auto"));
        props.put("hibernate.show_sql", env.getProperty("spring.jpa.mapping.hibernate.show_sql"));
        props.put("hibernate.default_schema", env.getProperty("spring.jpa.mapping.hibernate.default_schema"));

        // Only entities in the mapping entity package and its subpackages join this unit.
        return builder.dataSource(dataSource)
                .packages("com.galtebex.tlx10.common.persistence.entities.domain.mapping")
                .persistenceUnit("mappings")
                .properties(props)
                .build();
    }

    @Bean(name = "mappingTransactionManager")
    @ConfigurationProperties("spring.jpa")
    public PlatformTransactionManager transactionManager(@Qualifier("mappingEntityManagerFactory") EntityManagerFactory entityManagerFactory) {
        // Repositories named through transactionManagerRef run their transactions through this
        // manager on the mapping factory.
        return new JpaTransactionManager(entityManagerFactory);
    }
}
