package pro.lorrivio.cassandra.commons.core.config;

import java.io.IOException;

public interface ConfigFinder {
    /**
     * The path of the cassandra settings file to use.
     */
    String findConfig() throws IOException;
}
