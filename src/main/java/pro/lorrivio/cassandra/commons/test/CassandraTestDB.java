/*
 * A test helper built around one session. Tests mark tables to truncate and create keyspaces to
 * drop. cleanUp then runs those statements and forgets the marks, and destroy closes the cluster.
 * create builds the mapper-enabled subclass from the YAML file that a ConfigFinder locates.
 */
package pro.lorrivio.cassandra.commons.test;

import com.datastax.driver.core.Session;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import pro.lorrivio.cassandra.commons.core.CassandraConfiguration;
import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;
import pro.lorrivio.cassandra.commons.core.config.ConfigFinder;
import pro.lorrivio.cassandra.test.mapper.CassandraMapperTestDB;

public class CassandraTestDB {

    /**
     * getSession connects into the configured keyspace, so that keyspace must already exist.
     */
    protected final Session session;
    /**
     * Deduplication relies on FullTableName's equals and hashCode, so marking the same table twice
     * keeps one entry.
     */
    private final Set<FullTableName> tablesToCleanUp = new HashSet<>();
    private final Set<String> keyspacesToCleanUp = new HashSet<>();

    public CassandraTestDB(CassandraSessionFactory cassandraSessionFactory) {
        this.session = cassandraSessionFactory.getSession();
    }

    /**
     * A test database, which saves and counts too, on the settings file that the finder finds.
     */
    public static CassandraMapperTestDB create(ConfigFinder configFinder) throws IOException {
        CassandraConfiguration configuration = CassandraConfiguration.parse(configFinder.findConfig());
        return new CassandraMapperTestDB(new CassandraSessionFactory(configuration));
    }

    /**
     * The HashSets are not thread-safe, so adding to them and iterating in cleanUp share this
     * object's lock.
     */
    public synchronized void markForCleanUp(FullTableName fullTableName) {
        tablesToCleanUp.add(fullTableName);
    }

    public void markForCleanUp(String keyspace, String table) {
        FullTableName fullTableName = new FullTableName();
        fullTableName.setKeyspaceName(keyspace);
        fullTableName.setTableName(table);
        markForCleanUp(fullTableName);
    }

    /**
     * Without IF NOT EXISTS, an existing keyspace makes execute throw before the name is added, so
     * that keyspace is never dropped here.
     */
    public synchronized void createTestKeyspace(String keyspace) {
        session.execute("CREATE KEYSPACE " + keyspace + " WITH REPLICATION = " +
                "{'class':'SimpleStrategy','replication_factor':1}");
        keyspacesToCleanUp.add(keyspace);
    }

    /**
     * Truncates the marked tables that still exist and drops the keyspaces made by
     * createTestKeyspace, then forgets both.
     */
    public synchronized void cleanUp() {
        for (FullTableName table : tablesToCleanUp) {
            // TRUNCATE of a missing table fails, so tables already gone are skipped. Tables are
            // truncated before keyspaces are dropped, so marked tables inside test keyspaces still
            // exist at this point.
            if (tableExists(table.getKeyspaceName(), table.getTableName())) {
                session.execute("TRUNCATE " + table);
            }
        }
        for (String keyspace : keyspacesToCleanUp) {
            session.execute("DROP KEYSPACE IF EXISTS " + keyspace);
        }
        // The sets are cleared only after every statement succeeds; an exception leaves both marks
        // in place.
        tablesToCleanUp.clear();
        keyspacesToCleanUp.clear();
    }

    public boolean tableExists(String keyspace, String table) {
        // one() returns null when the system schema query finds no matching row.
        return session.execute("SELECT columnfamily_name FROM system.schema_columnfamilies " +
                "WHERE keyspace_name = ? AND columnfamily_name = ?", keyspace, table).one() != null;
    }

    public void destroy() {
        session.getCluster().close();
    }
}
