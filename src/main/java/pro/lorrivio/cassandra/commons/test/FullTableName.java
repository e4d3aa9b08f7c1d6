/*
 * A keyspace and table pair used as a set key, with value equality over both parts, that prints as
 * a qualified CQL name.
 */
package pro.lorrivio.cassandra.commons.test;

import java.util.Objects;

public class FullTableName {

    private String keyspaceName;
    private String tableName;

    public String getKeyspaceName() {
        return keyspaceName;
    }

    public void setKeyspaceName(String keyspaceName) {
        this.keyspaceName = keyspaceName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof FullTableName)) {
            return false;
        }
        FullTableName other = (FullTableName) o;
        return Objects.equals(keyspaceName, other.keyspaceName) && Objects.equals(tableName, other.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyspaceName, tableName);
    }

    /**
     * keyspace.table, as CQL names it.
     */
    @Override
    public String toString() {
        // For example, keyspace "ks" and table "users" give "ks.users"; a null part prints as
        // "null".
        return keyspaceName + "." + tableName;
    }
}
