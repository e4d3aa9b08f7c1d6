/*
 * Holds Cassandra connection settings loaded from YAML by SnakeYAML's bean mapping. loadAs builds
 * the object through the no-argument constructor and the setters, so each top-level YAML key fills
 * the property of the same name, and a key that is absent leaves its field null.
 */
package pro.lorrivio.cassandra.commons.core;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.List;

import org.yaml.snakeyaml.Yaml;

public class CassandraConfiguration {

    private List<String> hosts;
    /**
     * Integer rather than int, so a file without a port key leaves this null instead of zero.
     */
    private Integer port;
    private String keyspace;
    private String username;
    private String password;

    /**
     * Reads a YAML file naming hosts (a list), port, keyspace, username and password.
     */
    public static CassandraConfiguration parse(String yamlPath) {
        // The try-with-resources closes the reader whether loading succeeds or throws; an
        // IOException is rethrown unchecked so that callers such as constructors need not declare
        // it.
        try (Reader reader = new FileReader(yamlPath)) {
            return new Yaml().loadAs(reader, CassandraConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getKeyspace() {
        return keyspace;
    }

    public void setKeyspace(String keyspace) {
        this.keyspace = keyspace;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
