package pro.lorrivio.cassandra.commons.migrations;

import java.io.IOException;
import java.nio.file.Path;

public interface MigrationRunner {
    /**
     * Applies, in version order, every <version>_<name>.cql file of the directory that the
     * keyspace has not recorded yet, and records each one after it succeeds.
     */
    void runScriptDirectory(Path scriptDirectory) throws IOException;
}
