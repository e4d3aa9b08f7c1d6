/*
 * Spring configuration that supplies one CassandraTestDB for the application context, built from a
 * ConfigFinder that starts as ConfigFinderImpl and can be replaced through the setter.
 */
package pro.lorrivio.cassandra.commons.test.spring;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import pro.lorrivio.cassandra.commons.core.config.ConfigFinder;
import pro.lorrivio.cassandra.commons.core.config.ConfigFinderImpl;
import pro.lorrivio.cassandra.commons.test.CassandraTestDB;

@Configuration
public class CassandraTestContext {
    private ConfigFinder configFinder =new ConfigFinderImpl();
    @Bean
    @Scope("singleton")
    public CassandraTestDB cassandraTestDB() throws IOException {
        return CassandraTestDB.create(configFinder);
    }

    /**
     * This takes effect only if called before cassandraTestDB() runs, because the singleton bean
     * is created once.
     */
    public void setConfigFinder(ConfigFinder configFinder) {
        this.configFinder = configFinder;
    }
}
