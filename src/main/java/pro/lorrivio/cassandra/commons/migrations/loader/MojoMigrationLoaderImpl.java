/*
 * Checks that both paths were supplied, then builds a runner from the YAML location and passes it
 * the script directory as a default-filesystem path.
 */
package pro.lorrivio.cassandra.commons.migrations.loader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;

import pro.lorrivio.cassandra.commons.migrations.MigrationRunner;
import pro.lorrivio.cassandra.commons.migrations.MigrationRunnerImpl;

public class MojoMigrationLoaderImpl implements MojoMigrationLoader{
    @Override
    public void exec(String scriptDirectory,  String cassandraYaml) throws IOException {
        FileSystem fs = FileSystems.getDefault();
        // Null arguments fail as FileNotFoundException before any runner is built; empty strings
        // pass these checks.
        if(scriptDirectory==null){
            throw new FileNotFoundException("missing scriptDirectory parameter in pom.xml");
        }
        if(cassandraYaml==null){
            throw new FileNotFoundException("missing yamlFileLocation parameter in pom.xml");
        }
        MigrationRunner runner = new MigrationRunnerImpl(cassandraYaml);
        // A relative directory string stays relative, resolving against the process working
        // directory.
        runner.runScriptDirectory(fs.getPath(scriptDirectory));
    }

}
