/*
 * Checks that the Spring test context injects a CassandraMapperTestDB, then exercises save, get,
 * delete and count on Record. CassandraTableCleanupListener is the only registered execution
 * listener. The two Truncate tests rely on the table being empty when each test starts.
 * TestDataSupport's shared instance is initialised once before the class and closed once after it.
 */
package pro.lorrivio.cassandra.commons.spring.test.integration;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import pro.lorrivio.cassandra.commons.test.spring.CassandraTableCleanupListener;
import pro.lorrivio.cassandra.commons.test.spring.CassandraTestContext;
import pro.lorrivio.cassandra.test.mapper.CassandraMapperTestDB;
import pro.lorrivio.cassandra.commons.spring.test.support.Record;
import pro.lorrivio.cassandra.commons.spring.test.support.TestDataSupport;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = CassandraTestContext.class)
@TestExecutionListeners(CassandraTableCleanupListener.class)
public class SpringWiringTest {


    @Autowired
    private CassandraMapperTestDB cassandra;

    @BeforeClass
    public static void beforeAll() {
        TestDataSupport.INSTANCE.init();
    }

    @AfterClass
    public static void afterAll() {
        TestDataSupport.INSTANCE.close();
    }

    @Test
    public void itShouldWireUpCassandra() {
        Assert.assertNotNull(cassandra);
    }

    @Test
    public void itShouldWorkOnCrud() {
        Record record = new Record();
        record.setData("this is my text");
        // A random UUID gives this row a key that no other test writes.
        record.setId(UUID.randomUUID());
        cassandra.save(Record.class, record);
        Record fromDb = cassandra.get(Record.class, record.getId());
        Assert.assertEquals(record, fromDb);
        // After a delete by id, the get that follows is expected to return null.
        cassandra.delete(Record.class, record.getId());
        Record fromDbAfterDelete = cassandra.get(Record.class, record.getId());
        Assert.assertNull(fromDbAfterDelete);
    }

    @Test
    public void itShouldTruncateBetweenTestsA() {
        Record record1 = new Record();
        record1.setData("this is my text");
        record1.setId(UUID.randomUUID());
        cassandra.save(Record.class, record1);
        Record record2 = new Record();
        record2.setData("this is my text");
        record2.setId(UUID.randomUUID());
        cassandra.save(Record.class, record2);
        // Declared as Long so that equals compares two Longs, because an Integer 2 would not equal
        // a Long 2.
        Long expected = 2L;
        Assert.assertEquals(cassandra.count(Record.class), expected);
    }


    @Test
    public void itShouldTruncateBetweenTestsB() {
        // Expects no rows left over from test A, whichever order JUnit runs the two tests in.
        Long expected = 0L;
        Assert.assertEquals(cassandra.count(Record.class), expected);
    }
}
