/*
 * Checks both arguments for null, turns the script directory into a Path on the default file
 * system, and passes it to a new MigrationRunnerImpl built from the YAML location string.
 */
package pro.lorrivio.cassandra.commons.maven.loader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.lorrivio.cassandra.commons.migrations.MigrationRunner;
import pro.lorrivio.cassandra.commons.migrations.MigrationRunnerImpl;

public class MojoMigrationLoaderImpl implements MojoMigrationLoader{

    /**
     * Replaceable through setLogger, so the info line can be captured or redirected.
     */
    private Logger logger = LoggerFactory.getLogger(MojoMigrationLoaderImpl.class);

    @Override
    public void exec(String scriptDirectory, String cassandraYaml) throws IOException {
        FileSystem fs = FileSystems.getDefault();
        // Null checks come before any path or runner is made, so a missing parameter fails fast
        // with the pom.xml parameter name in the message.
        if(scriptDirectory==null){
            throw new FileNotFoundException("missing scriptDirectory parameter in pom.xml");
        }
        if(cassandraYaml==null){
            throw new FileNotFoundException("missing yamlFileLocation parameter in pom.xml");
        }
        Path fullScriptDirectory = fs.getPath(scriptDirectory);
        logger.info("Running migrations - cql directory: " + fullScriptDirectory + "; cassandra yaml: " + cassandraYaml);
        // A new runner is created on each call, so nothing carries over between calls.
        MigrationRunner runner = new MigrationRunnerImpl(cassandraYaml);
        runner.runScriptDirectory(fullScriptDirectory);
    }

    public void setLogger(Logger logger){
        this.logger = logger;
    }
}
