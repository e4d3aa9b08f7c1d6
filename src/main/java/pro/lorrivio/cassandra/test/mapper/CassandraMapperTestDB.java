/*
 * Test database helper that stores, reads and deletes @Table-annotated entities through the
 * DataStax object mapper, using the session inherited from CassandraTestDB. save registers each
 * written class's table with the parent for cleanup, and count runs a raw COUNT query on the same
 * table name, built from the class's @Table annotation.
 */
package pro.lorrivio.cassandra.test.mapper;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.mapping.Mapper;
import com.datastax.driver.mapping.MappingManager;
import com.datastax.driver.mapping.annotations.Table;

import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;
import pro.lorrivio.cassandra.commons.test.CassandraTestDB;
import pro.lorrivio.cassandra.commons.test.FullTableName;

public class CassandraMapperTestDB extends CassandraTestDB {

    private final MappingManager mappingManager;

    public CassandraMapperTestDB(CassandraSessionFactory cassandraSessionFactory) {
        super(cassandraSessionFactory);
        // The inherited session is set by the super constructor, so the manager can only be built
        // after it.
        this.mappingManager = new MappingManager(session);
    }

    public <T> void save(Class<T> klazz, T t) {
        getOrCreateMapper(klazz).save(t);
        // The table is marked only after a successful save, so a failing save leaves no cleanup
        // entry.
        markForCleanUp(klazz);
    }

    public Long count(Class<?> klazz) {
        FullTableName fullTableName = getTableNameFromClass(klazz);
        ResultSet resultSet = session.execute(
                "SELECT COUNT(*) FROM " + fullTableName);
        // COUNT(*) yields a single row whose first column holds the row count.
        return resultSet.one().getLong(0);
    }

    /**
     * marks the table mapped by the given class for cleanup
     */
    public synchronized void markForCleanUp(Class<?> klazz) {
        FullTableName fullTableName = getTableNameFromClass(klazz);
        super.markForCleanUp(fullTableName);
    }


    private <T> Mapper<T> getOrCreateMapper(Class<T> klazz) {
        return mappingManager.mapper(klazz);
    }

    private FullTableName getTableNameFromClass(Class<?> klazz) {
        // The class must carry @Table, otherwise the annotation is null and the lookup below
        // fails.
        Table tableAnnotation = klazz.getAnnotation(Table.class);
        String keyspace;
        // The keyspace on @Table takes priority over the one the session is logged into, as it
        // does for the mapper, so the table name follows where save writes.
        String loggedKeyspace = session.getLoggedKeyspace();
        // An empty keyspace, e.g. @Table(name = "users"), falls back to the logged keyspace.
        if (tableAnnotation.keyspace().isEmpty()) {
            keyspace = loggedKeyspace;
        } else {
            keyspace = tableAnnotation.keyspace();
        }
        FullTableName fullTableName = new FullTableName();
        fullTableName.setKeyspaceName(keyspace);
        fullTableName.setTableName(tableAnnotation.name());
        return fullTableName;
    }

    public <T> T get(Class<T> klazz, Object... keys) {
        // Keys are passed to the mapper as the primary key values, in key column order.
        return getOrCreateMapper(klazz).get(keys);
    }

    public <T> void delete(Class<T> klazz, Object... keys) {
        getOrCreateMapper(klazz).delete(keys);
    }

}
