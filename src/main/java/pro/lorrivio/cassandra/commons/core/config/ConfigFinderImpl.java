/*
 * Locates cassandra.yaml as a class-path resource and returns its URL path, or fails with
 * FileNotFoundException when no such resource exists.
 */
package pro.lorrivio.cassandra.commons.core.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

public class ConfigFinderImpl implements ConfigFinder {

    private static final String CONFIG_FILE = "cassandra.yaml";

    /**
     * Finds cassandra.yaml at the root of the class path.
     */
    @Override
    public String findConfig() throws IOException {
        // The leading slash makes the lookup start at the class-path root rather than this
        // package's directory.
        URL resource = ConfigFinderImpl.class.getResource("/" + CONFIG_FILE);
        if (resource == null) {
            throw new FileNotFoundException(CONFIG_FILE + " not found on the class path");
        }
        return resource.getPath();
    }
}
