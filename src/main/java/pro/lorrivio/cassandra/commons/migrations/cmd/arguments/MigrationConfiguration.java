package pro.lorrivio.cassandra.commons.migrations.cmd.arguments;

import pro.lorrivio.cassandra.commons.core.CassandraConfiguration;

/**
 * The connection settings of the command line, with the command and the script directory.
 */
public class MigrationConfiguration extends CassandraConfiguration {

    private String command;
    private String scriptDirectory;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getScriptDirectory() {
        return scriptDirectory;
    }

    public void setScriptDirectory(String scriptDirectory) {
        this.scriptDirectory = scriptDirectory;
    }
}
