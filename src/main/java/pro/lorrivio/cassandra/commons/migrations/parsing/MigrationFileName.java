/*
 * Holds the version and name parsed from a migration file name; the runner sorts by version and
 * records both.
 */
package pro.lorrivio.cassandra.commons.migrations.parsing;

public class MigrationFileName {

    private String name;
    private Long version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
