/*
 * Integration tests check which tables and keyspaces CassandraMapperTestDB empties or drops on
 * cleanUp, running against a live Cassandra through a session shared with TestDataSupport.
 * setupClass builds the mapper test DB from cassandra.yaml on the classpath and takes a session
 * plus a prepared select and insert over my_spring_test_keyspace.records. Before each test, setup
 * truncates that table, drops the dummy keyspace and runs cleanUp, so no rows or pending marks
 * carry over. Tests write rows either directly through the session or through save, then show that
 * explicit marks, save and createTestKeyspace are followed by cleanUp, while get, delete, count
 * and tableExists are not, and that a cleanUp forgets what it handled.
 */
package pro.lorrivio.cassandra.commons.spring.test;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.text.ParseException;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pro.lorrivio.cassandra.commons.core.CassandraConfiguration;
import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;
import pro.lorrivio.cassandra.commons.spring.test.support.Record;
import pro.lorrivio.cassandra.commons.spring.test.support.RecordInOtherKeyspace;
import pro.lorrivio.cassandra.commons.spring.test.support.RecordWithNoKeyspace;
import pro.lorrivio.cassandra.commons.spring.test.support.TestDataSupport;
import pro.lorrivio.cassandra.test.mapper.CassandraMapperTestDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CassandraTestDBTest {

    private static Session session;
    /**
     * Binds a single id; its result row holds the id at column 0 and the data at column 1, as
     * itSavesRecords reads them.
     */
    private static PreparedStatement selectStatement;
    /**
     * Binds id then data, writing straight to the table without going through the mapper, so the
     * mapper never learns of the table from these inserts.
     */
    private static PreparedStatement insertStatement;
    private static CassandraSessionFactory cassandraSessionFactory;
    private static CassandraConfiguration configuration;
    /**
     * Rebuilt before every test with a random UUID, so no test reads a row left behind by another.
     */
    private Record record;
    private static CassandraMapperTestDB cassandra;
    private static TestDataSupport testData;

    @BeforeClass
    public static void setupClass() {
        // The path is resolved from the classpath root and handed to the configuration parser as a
        // file path.
        final String yaml = CassandraMapperTestDB.class.getResource("/cassandra.yaml").getPath();
        configuration = CassandraConfiguration.parse(yaml);
        cassandraSessionFactory = new CassandraSessionFactory(configuration);
        cassandra = new CassandraMapperTestDB(cassandraSessionFactory);
        testData = TestDataSupport.INSTANCE;
        // The session and both prepared statements are read from the support only after init has
        // run.
        testData.init();
        session = testData.getSession();
        selectStatement = testData.getSelectStatement();
        insertStatement = testData.getInsertStatement();
    }

    @AfterClass
    public static void afterClass() throws Exception {
        // The mapper test DB is torn down before the support that owns the shared session is
        // closed.
        cassandra.destroy();
        testData.close();
    }

    @Before
    public void setup() throws ParseException {
        record = new Record();
        record.setData("this is my data");
        record.setId(UUID.randomUUID());

        // Rows inserted directly through the session are never registered with the mapper, so this
        // truncate is what clears them between tests.
        session.execute("TRUNCATE my_spring_test_keyspace.records");
        // Drops any dummy keyspace left by an earlier test so tests that create it start from
        // nothing.
        session.execute("DROP KEYSPACE IF EXISTS my_dummy_test");
        // Runs any cleanup still pending and, since cleanUp forgets what it handled, starts the
        // test with no tables or keyspaces marked.
        cassandra.cleanUp();
    }

    @Test
    public void itSavesRecords() {
        cassandra.save(Record.class, record);
        ResultSet results = session.execute(selectStatement.bind(record.getId()));
        Row row = results.one();
        assertNotNull(row);
        // Column positions follow the select statement's order: id, then data.
        UUID id = row.getUUID(0);
        assertEquals(id, record.getId());
        String data = row.getString(1);
        assertEquals(data, record.getData());
    }

    @Test
    public void itGetsRecords() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        Record fromDb = cassandra.get(Record.class, record.getId());
        assertNotNull(fromDb);
        assertEquals(fromDb.getId(), record.getId());
        assertEquals(fromDb.getData(), record.getData());
    }

    @Test
    public void itDeletesRecords() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        Row rowBefore = session.execute(selectStatement.bind(record.getId())).one();
        assertNotNull(rowBefore);
        cassandra.delete(Record.class, record.getId());
        Row rowAfter = session.execute(selectStatement.bind(record.getId())).one();
        assertNull(rowAfter);
    }

    @Test
    public void itCountsRecords() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        // A second random key makes two distinct rows even though the data is the same, so the
        // expected count is 2.
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));

        Long count = cassandra.count(Record.class);
        Long expectedCount = 2L;
        assertEquals(count, expectedCount);
    }

    @Test
    public void tablesNotMarkedForCleanUpAreNotTruncated() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        ResultSet results = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecords = results.one().getLong(0);
        Long expected = 2L;
        assertEquals(totalRecords, expected);
        // Marking only records the table; the count below stays 2 because no cleanUp runs after
        // the mark.
        cassandra.markForCleanUp(Record.class);
        ResultSet resultsAfterCleanUp = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecordsAfterCleanUp = resultsAfterCleanUp.one().getLong(0);
        Long expectedAfterCleanUp = 2L;
        assertEquals(totalRecordsAfterCleanUp, expectedAfterCleanUp);
    }

    @Test
    public void itMarksTablesForTruncation() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        ResultSet results = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecords = results.one().getLong(0);
        Long expected = 2L;
        assertEquals(totalRecords, expected);
        cassandra.markForCleanUp(Record.class);
        cassandra.cleanUp();
        ResultSet resultsAfterCleanUp = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecordsAfterCleanUp = resultsAfterCleanUp.one().getLong(0);
        Long expectedAfterCleanUp = 0L;
        assertEquals(totalRecordsAfterCleanUp, expectedAfterCleanUp);
    }

    @Test
    public void itMarksTablesForTruncationWithFullTableName() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        ResultSet results = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecords = results.one().getLong(0);
        Long expected = 2L;
        assertEquals(totalRecords, expected);
        // Naming keyspace and table as strings has the same effect as marking by entity class: 2
        // rows before cleanUp, 0 after.
        cassandra.markForCleanUp("my_spring_test_keyspace", "records");
        cassandra.cleanUp();
        ResultSet resultsAfterCleanUp = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecordsAfterCleanUp = resultsAfterCleanUp.one().getLong(0);
        Long expectedAfterCleanUp = 0L;
        assertEquals(totalRecordsAfterCleanUp, expectedAfterCleanUp);
    }

    @Test
    public void itCleansUpTablesAutomaticallyThatHaveSaveCalled() {
        // Saving through the mapper registers the table, so the cleanUp below empties it without
        // any explicit mark.
        cassandra.save(Record.class, record);
        Record beforeCleanUp = cassandra.get(Record.class, record.getId());
        assertNotNull(beforeCleanUp);
        cassandra.cleanUp();
        Record afterCleanUp = cassandra.get(Record.class, record.getId());
        assertNull(afterCleanUp);
    }

    @Test
    public void itCleansUpTablesAutomaticallyThatHaveSaveCalledWithNoKeyspaceAnnotation() {
        RecordWithNoKeyspace keyspaceless = new RecordWithNoKeyspace();
        keyspaceless.setData("test");
        keyspaceless.setId(UUID.randomUUID());
        // Even with no keyspace on the entity, save still registers the table it wrote to, and
        // cleanUp then empties it.
        cassandra.save(RecordWithNoKeyspace.class, keyspaceless);
        RecordWithNoKeyspace beforeCleanUp = cassandra.get(RecordWithNoKeyspace.class, keyspaceless.getId());
        assertNotNull(beforeCleanUp);
        cassandra.cleanUp();
        RecordWithNoKeyspace afterCleanUp = cassandra.get(RecordWithNoKeyspace.class, keyspaceless.getId());
        assertNull(afterCleanUp);

    }

    /**
     * The keyspace on @Table, not the session's, is where save writes, and so where count and
     * cleanUp look.
     */
    @Test
    public void itCountsAndCleansUpTheTableOfTheKeyspaceOnTheTableAnnotation() {
        RecordInOtherKeyspace other = new RecordInOtherKeyspace();
        other.setData("test");
        other.setId(UUID.randomUUID());
        cassandra.save(RecordInOtherKeyspace.class, other);
        assertEquals(Long.valueOf(1), cassandra.count(RecordInOtherKeyspace.class));
        cassandra.cleanUp();
        assertEquals(Long.valueOf(0), cassandra.count(RecordInOtherKeyspace.class));
    }

    @Test
    public void itDoesNotCleanUpTablesAutomaticallyThatHaveGetCalled() {
        // The row goes in through the session, so the table is never registered, and get does not
        // register it either: the row survives cleanUp.
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        Record beforeCleanUp = cassandra.get(Record.class, record.getId());
        assertNotNull(beforeCleanUp);
        cassandra.cleanUp();
        Record afterCleanUp = cassandra.get(Record.class, record.getId());
        assertNotNull(afterCleanUp);
    }

    @Test
    public void itDoesNotCleanUpTablesAutomaticallyThatHaveDeleteCalled() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        // Deleting one of the two rows leaves 1; that count must be the same after cleanUp,
        // showing delete did not register the table.
        cassandra.delete(Record.class, record.getId());
        ResultSet results = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecordsAfterDelete = results.one().getLong(0);
        Long expected = 1L;
        assertEquals(totalRecordsAfterDelete, expected);
        cassandra.cleanUp();
        ResultSet resultsAfterCleanUp = session.execute("SELECT COUNT(*) FROM my_spring_test_keyspace.records");
        Long totalRecordsAfterCleanup = resultsAfterCleanUp.one().getLong(0);
        assertEquals(totalRecordsAfterCleanup, expected);

        // The deleted row stays absent, since cleanUp neither removes nor restores it.
        Record afterCleanUp = cassandra.get(Record.class, record.getId());
        assertNull(afterCleanUp);
    }

    @Test
    public void itChecksIfTableExists() {
        // Only the table name varies between the two calls, so the false result rests on that
        // table not existing.
        assertTrue(cassandra.tableExists("my_spring_test_keyspace", "records"));
        assertFalse(cassandra.tableExists("my_spring_test_keyspace", "records_NO_WAY_NO_HOW"));
    }

    @Test
    public void itDoesNotCleansUpIfTableExistsFindsATable() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        Long countBefore = session.execute("SELECT COUNT(*) from my_spring_test_keyspace.records").one().getLong(0);
        assertEquals(countBefore, new Long(2));
        // A successful existence check must not register the table, so both rows survive the
        // cleanUp that follows.
        assertTrue(cassandra.tableExists("my_spring_test_keyspace", "records"));
        cassandra.cleanUp();
        Long count = session.execute("SELECT COUNT(*) from my_spring_test_keyspace.records").one().getLong(0);
        assertEquals(count, new Long(2));
    }

    @Test
    public void itDoesNotCleanUpTablesAutomaticallyThatHaveCountCalled() {
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        session.execute(insertStatement.bind(UUID.randomUUID(), record.getData()));
        Long expectedCount = 2L;
        // Counting through the mapper does not register the table, so the count is still 2 after
        // cleanUp.
        Long count = cassandra.count(Record.class);
        assertEquals(expectedCount, count);
        cassandra.cleanUp();
        Long countAfterCleanUp = cassandra.count(Record.class);
        assertEquals(expectedCount, countAfterCleanUp);
    }

    @Test
    public void itCanCreateATestKeyspace() {
        try {
            cassandra.createTestKeyspace("my_dummy_test");
            // The keyspace row in the system schema table proves the keyspace exists after
            // createTestKeyspace.
            ResultSet results = session.execute("SELECT * FROM system.schema_keyspaces where keyspace_name='my_dummy_test'");
            Row row = results.one();
            assertNotNull(row);
            assertEquals(row.getString("keyspace_name"), "my_dummy_test");
        } finally {
            // Runs even when an assertion fails, so the keyspace never leaks into later tests.
            session.execute("DROP KEYSPACE IF EXISTS my_dummy_test");
        }
    }

    @Test
    public void whenKeyspaceIsDroppedBeforeHandSkipTruncationWhereKeyspaceWas() {
        // The keyspace and table are created directly, then marked, then the whole keyspace is
        // dropped before cleanUp.
        session.execute("CREATE KEYSPACE my_dummy_test WITH REPLICATION = " +
                "{'class':'SimpleStrategy','replication_factor':1 }");
        session.execute("CREATE TABLE my_dummy_test.records (id int, value text, PRIMARY KEY(id))");
        cassandra.markForCleanUp("my_dummy_test", "records");
        session.execute("DROP KEYSPACE my_dummy_test");
        // There is no assertion: the test passes as long as cleanUp does not throw when the marked
        // table's keyspace is gone.
        cassandra.cleanUp();
    }

    @Test
    public void whenAKeyspaceHasBeenCreatedItWillCleansUpTestKeyspace() {
        // A keyspace made through createTestKeyspace is registered, so cleanUp drops it and the
        // system table lookup then finds no row.
        cassandra.createTestKeyspace("my_dummy_test");
        cassandra.cleanUp();
        ResultSet results = session.execute("SELECT * FROM system.schema_keyspaces where keyspace_name='my_dummy_test'");
        Row row = results.one();
        assertNull(row);
    }

    @Test
    public void whenCleanUpHasOccurredItWillForgetCleanedUpTables() {
        // Trace: the mark plus cleanUp give a count of 0; one row is then inserted through the
        // session, and the second cleanUp leaves the count at 1 because the mark was cleared by
        // the first.
        cassandra.markForCleanUp(Record.class);
        cassandra.cleanUp();
        assertEquals(cassandra.count(Record.class), new Long(0));
        session.execute(insertStatement.bind(record.getId(), record.getData()));
        cassandra.cleanUp();
        assertEquals(cassandra.count(Record.class), new Long(1));
    }

    @Test
    public void whenCleanUpHasOccurredItWillForgetCleanedUpKeyspaces() {
        String keyspaceName = "my_dummy_test";
        cassandra.createTestKeyspace(keyspaceName);
        // The first cleanUp drops the keyspace that createTestKeyspace registered and clears that
        // registration.
        cassandra.cleanUp();
        assertNull(findKeyspace(keyspaceName));
        try {
            // Recreated directly through the session rather than through createTestKeyspace, so
            // the second cleanUp must leave it in place.
            session.execute("CREATE KEYSPACE my_dummy_test with replication = "
                    + "{'class':'SimpleStrategy','replication_factor':1}");

            cassandra.cleanUp();
            assertNotNull(findKeyspace(keyspaceName));
        } finally {
            // Removes the recreated keyspace whatever the assertions did, since cleanUp no longer
            // tracks it.
            this.dropKeyspaceIfExists(keyspaceName);
        }

    }

    private void dropKeyspaceIfExists(String keyspaceName) {
        session.execute("DROP KEYSPACE IF EXISTS " + keyspaceName);
    }

    /**
     * Returns null when no keyspace of that name is listed, because one() yields null on an empty
     * result; the tests read null as "keyspace absent".
     */
    private Row findKeyspace(String keyspaceName) {
        return session.execute("SELECT * FROM system.schema_keyspaces where keyspace_name='"
                + keyspaceName + "'").one();
    }
}
