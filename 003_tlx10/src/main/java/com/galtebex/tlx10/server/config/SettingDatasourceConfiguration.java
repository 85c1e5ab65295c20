/*
 * Sets up a second JPA stack for the setting persistence unit. Properties under
 * spring.datasource.setting build a DataSource, that DataSource backs an entity manager factory,
 * and a JPA transaction manager wraps that factory. @EnableJpaRepositories ties the setting
 * repositories to these beans by name, so the bean names, the repository attributes and the
 * @Qualifier values must stay in step. Every bean here is @Primary, so any unqualified injection
 * of these types resolves to the setting beans.
 */
package com.galtebex.tlx10.server.config;

import jakarta.persistence.EntityManagerFactory;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
        entityManagerFactoryRef = "settingEntityManagerFactory",
        transactionManagerRef = "settingTransactionManager",
        basePackages = {"com.galtebex.tlx10.common.persistence.repositories.setting"}
)
public class SettingDatasourceConfiguration {

    // Holds the URL, credentials and driver bound from spring.datasource.setting, which the
    // DataSource bean below reads.
    @Primary
    @Bean(name = "settingProperties")
    @ConfigurationProperties("spring.datasource.setting")
    public DataSourceProperties dataSourceProperties() {
        return new DataSourceProperties();
    }

    @Primary
    @Bean(name = "settingDatasource")
    @ConfigurationProperties(prefix = "spring.datasource.setting")
    public DataSource datasource(@Qualifier("settingProperties") DataSourceProperties settingProperties) {
        // The builder takes the connection basics from the properties bean. The
        // @ConfigurationProperties on this method then binds the same prefix onto the built
        // DataSource, so pool-specific keys under that prefix apply as well.
        return settingProperties.initializeDataSourceBuilder().build();
    }

    @Primary
    @Bean(name = "settingEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean(
            EntityManagerFactoryBuilder builder, @Qualifier("settingDatasource") DataSource datasource
    ) {
        // Only entities under the setting entity package belong to the persistence unit named
        // setting. Entities in other packages are not managed by this factory.
        return builder
                .dataSource(datasource)
                .packages("com.galtebex.tlx10.common.persistence.entities.domain.setting")
                .persistenceUnit("setting")
                .build();
    }

    @Primary
    @Bean(name = "settingTransactionManager")
    @ConfigurationProperties("spring.jpa")
    public PlatformTransactionManager transactionManager(
            @Qualifier("settingEntityManagerFactory") EntityManagerFactory entityManagerFactory
    ) {
        return new JpaTransactionManager(entityManagerFactory);
    }


}
