/*
 * Builds a MigrationConfiguration from positional arguments. Command and keyspace are required;
 * script directory, comma-separated hosts, port, username and password are optional in that order,
 * and each takes a default when absent.
 */
package pro.lorrivio.cassandra.commons.migrations.cmd.arguments;

import java.util.Arrays;
import java.util.List;

public class CommandLineArgumentsParser {


    public MigrationConfiguration parse(String[] args) {
        String scriptDirectory = "src/main/resources/cql";
        MigrationConfiguration configuration = new MigrationConfiguration();

        // The count is checked to lie between 2 and 7 before any indexing, so args[0] and args[1]
        // always exist.
        if (args.length < 2) {
            throw new IllegalArgumentException("must pass at least the following " +
                    "arguments: migrate|reset keyspace_name");
        }

        if (args.length > 7) {
            throw new IllegalArgumentException("You passed " + args.length +
                    " arguments as the max is 7." +
                    " Here is your command line: " + String.join(" ", args));
        }


        String command = args[0];

        // The match is case-sensitive, so "Migrate" is rejected.
        if (!("migrate".equals(command) || "reset".equals(command))) {
            throw new IllegalArgumentException("your first argument is '" + command +
                    "' when the only valid argument " +
                    "here is 'reset' or 'migrate'. Please choose one of those two and try again");
        }

        configuration.setCommand(command);

        String keyspace = args[1];

        configuration.setKeyspace(keyspace);

        if (args.length > 2) {
            scriptDirectory = args[2];
        }

        configuration.setScriptDirectory(scriptDirectory);


        String hostString = "127.0.0.1";


        if (args.length > 3) {
            hostString = args[3];
        }

        String[] hosts = hostString.split(",");

        List<String> hostsList = Arrays.asList(hosts);

        configuration.setHosts(hostsList);


        Integer port = 9042;
        if (args.length > 4) {
            // A non-numeric port makes parseInt throw NumberFormatException.
            port = Integer.parseInt(args[4]);
        }
        configuration.setPort(port);


        // When no credentials are passed, the username stays an empty string.
        String username = "";
        if (args.length > 5) {
            username = args[5];
        }

        configuration.setUsername(username);


        String password = "";
        if (args.length > 6) {
            password = args[6];
        }

        configuration.setPassword(password);


        return configuration;
    }
}
