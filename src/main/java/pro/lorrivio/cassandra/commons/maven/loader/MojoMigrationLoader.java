/*
 * Contract for running migration scripts in a directory, given a Cassandra YAML location.
 */
package pro.lorrivio.cassandra.commons.maven.loader;

import java.io.IOException;

public interface MojoMigrationLoader {
    void exec(String scriptDirectory, String cassandraYaml) throws IOException;
}
