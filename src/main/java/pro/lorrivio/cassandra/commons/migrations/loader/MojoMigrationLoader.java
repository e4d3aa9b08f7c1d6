/*
 * Contract for running a directory of migration scripts against a Cassandra configuration file.
 */
package pro.lorrivio.cassandra.commons.migrations.loader;

import java.io.IOException;

public interface MojoMigrationLoader {
    void exec(String scriptDirectory, String cassandraYaml) throws IOException;
}
