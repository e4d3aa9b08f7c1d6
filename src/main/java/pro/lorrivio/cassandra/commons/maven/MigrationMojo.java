/*
 * The Maven goal "migrate" passes its two pom parameters to MojoMigrationLoaderImpl and turns an
 * IOException into a MojoExecutionException.
 */
package pro.lorrivio.cassandra.commons.maven;

import java.io.IOException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

import pro.lorrivio.cassandra.commons.maven.loader.MojoMigrationLoaderImpl;

/**
 * Runs the migrations of scriptDirectory against the Cassandra that yamlFileLocation names.
 */
@Mojo(name = "migrate")
public class MigrationMojo extends AbstractMojo {

    /**
     * This has no default, so it is null when the pom omits it; the loader then throws
     * FileNotFoundException "missing scriptDirectory parameter in pom.xml".
     */
    @Parameter
    private String scriptDirectory;

    @Parameter
    private String yamlFileLocation;

    @Override
    public void execute() throws MojoExecutionException {
        try {
            new MojoMigrationLoaderImpl().exec(scriptDirectory, yamlFileLocation);
        } catch (IOException e) {
            // The original message and cause are kept in the build failure.
            throw new MojoExecutionException(e.getMessage(), e);
        }
    }
}
