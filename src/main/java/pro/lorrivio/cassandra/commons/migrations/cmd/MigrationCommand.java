/*
 * Command-line entry point. The arguments are parsed into a MigrationConfiguration, and bad input
 * prints the parser's message and exits with status 1. For "reset" the keyspace is dropped first,
 * which also removes its recorded versions. Both commands then run the migration runner on the
 * script directory.
 */
package pro.lorrivio.cassandra.commons.migrations.cmd;

import com.datastax.driver.core.Cluster;

import java.io.IOException;
import java.nio.file.Paths;

import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;
import pro.lorrivio.cassandra.commons.migrations.MigrationRunnerImpl;
import pro.lorrivio.cassandra.commons.migrations.cmd.arguments.CommandLineArgumentsParser;
import pro.lorrivio.cassandra.commons.migrations.cmd.arguments.MigrationConfiguration;

/**
 * The command line: migrate|reset keyspace [scriptDirectory] [hosts] [port] [username] [password].
 */
public class MigrationCommand {

    public static void main(String[] args) throws IOException {
        MigrationConfiguration configuration;
        try {
            configuration = new CommandLineArgumentsParser().parse(args);
        } catch (IllegalArgumentException e) {
            // a port that is not a number gives a NumberFormatException, which is one too
            System.err.println(e.getMessage());
            System.exit(1);
            // The compiler cannot tell that System.exit never returns. This return keeps
            // configuration definitely assigned below.
            return;
        }
        // Only "reset" is tested for here; every other command the parser accepts goes straight to
        // the migration.
        if ("reset".equals(configuration.getCommand())) {
            try (Cluster cluster = new CassandraSessionFactory(configuration).getCluster()) {
                cluster.connect().execute("DROP KEYSPACE IF EXISTS " + configuration.getKeyspace());
            }
        }
        // Exceptions from the runner, such as a failing CQL statement, propagate out of main.
        new MigrationRunnerImpl(configuration).runScriptDirectory(Paths.get(configuration.getScriptDirectory()));
    }
}
