package pro.lorrivio.cassandra.commons.core;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

public class CassandraSessionFactory {

    private final CassandraConfiguration configuration;

    public CassandraSessionFactory(CassandraConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * A new cluster connection to the configured hosts and port, with credentials when a username
     * is set. Closing it closes every session it gave.
     */
    public Cluster getCluster() {
        Cluster.Builder builder = Cluster.builder()
                .addContactPoints(configuration.getHosts().toArray(new String[0]))
                .withPort(configuration.getPort());
        String username = configuration.getUsername();
        if (username != null && !username.isEmpty()) {
            builder.withCredentials(username, configuration.getPassword());
        }
        return builder.build();
    }

    /**
     * A session logged into the configured keyspace.
     */
    public Session getSession() {
        return getCluster().connect(configuration.getKeyspace());
    }
}
