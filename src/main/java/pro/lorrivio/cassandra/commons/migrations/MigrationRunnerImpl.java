/*
 * Applies versioned CQL scripts to the configured keyspace. runScriptDirectory first collects the
 * directory's *.cql files into a map sorted by version. It then opens a cluster, creates the
 * keyspace and a schema_migrations table when they are missing, and reads the versions already
 * recorded. Each unrecorded script runs statement by statement, and its version and name are
 * inserted afterwards. A statement that throws ends the run, so that script and every later one
 * stay unrecorded.
 */
package pro.lorrivio.cassandra.commons.migrations;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.lorrivio.cassandra.commons.core.CassandraConfiguration;
import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;
import pro.lorrivio.cassandra.commons.migrations.parsing.MigrationFileName;
import pro.lorrivio.cassandra.commons.migrations.parsing.MigrationFileParser;

public class MigrationRunnerImpl implements MigrationRunner {

    private final Logger logger = LoggerFactory.getLogger(MigrationRunnerImpl.class);
    private final CassandraConfiguration configuration;

    /**
     * The YAML is parsed here at once, so an unreadable file fails at construction with
     * UncheckedIOException.
     */
    public MigrationRunnerImpl(String cassandraYaml) {
        this(CassandraConfiguration.parse(cassandraYaml));
    }

    public MigrationRunnerImpl(CassandraConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void runScriptDirectory(Path scriptDirectory) throws IOException {
        MigrationFileParser parser = new MigrationFileParser();
        // Ordering by the Long version is numeric: 2 sorts before 10, where the file names
        // compared as text would put "10_add_email.cql" first. Two files with equal versions
        // compare equal, so only one path per version is kept.
        Map<MigrationFileName, Path> scripts = new TreeMap<>(Comparator.comparing(MigrationFileName::getVersion));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(scriptDirectory, "*.cql")) {
            for (Path file : files) {
                scripts.put(parser.parseFileName(file.getFileName().toString()), file);
            }
        }
        String keyspace = configuration.getKeyspace();
        // Closing the cluster also closes the session made at the next line, including when a
        // statement throws.
        try (Cluster cluster = new CassandraSessionFactory(configuration).getCluster()) {
            // This connects without a keyspace because the keyspace may not exist yet.
            Session session = cluster.connect();
            session.execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace + " WITH REPLICATION = " +
                    "{'class':'SimpleStrategy','replication_factor':1}");
            // After USE, unqualified table names in the scripts and in schema_migrations resolve
            // to this keyspace.
            session.execute("USE " + keyspace);
            session.execute("CREATE TABLE IF NOT EXISTS schema_migrations (version bigint PRIMARY KEY, name text)");
            Set<Long> applied = new HashSet<>();
            // Every recorded version is read once, before any script runs.
            for (Row row : session.execute("SELECT version FROM schema_migrations")) {
                applied.add(row.getLong(0));
            }
            PreparedStatement recordMigration = session.prepare(
                    "INSERT INTO schema_migrations (version, name) VALUES (?, ?)");
            for (Map.Entry<MigrationFileName, Path> script : scripts.entrySet()) {
                MigrationFileName migration = script.getKey();
                if (applied.contains(migration.getVersion())) {
                    continue;
                }
                String cql = new String(Files.readAllBytes(script.getValue()), StandardCharsets.UTF_8);
                // Splitting on ";" lets one file hold several statements. "CREATE TABLE orders
                // ...;\nCREATE TABLE items ...;" gives two statements and a trailing whitespace
                // piece, which the next check skips.
                for (String statement : cql.split(";")) {
                    if (!statement.trim().isEmpty()) {
                        session.execute(statement);
                    }
                }
                // A script is recorded only after all of its statements succeed. A failed script
                // is therefore retried from its first statement on a later run.
                session.execute(recordMigration.bind(migration.getVersion(), migration.getName()));
                logger.info("Applied " + script.getValue().getFileName() + " to keyspace " + keyspace);
            }
        }
    }
}
