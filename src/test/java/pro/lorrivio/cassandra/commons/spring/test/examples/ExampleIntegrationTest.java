/*
 * Sketches a Spring-wired Cassandra round trip for a Trade keyed by a minute bucket and a
 * timestamp, and JUnit skips it because the class is marked @Ignore. Before each test, setUp
 * builds a fresh Trade from the current time, and both tests read through the injected test
 * database.
 */
package pro.lorrivio.cassandra.commons.spring.test.examples;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import pro.lorrivio.cassandra.commons.test.spring.CassandraTableCleanupListener;
import pro.lorrivio.cassandra.commons.test.spring.CassandraTestContext;
import pro.lorrivio.cassandra.test.mapper.CassandraMapperTestDB;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = CassandraTestContext.class)
@TestExecutionListeners(CassandraTableCleanupListener.class)
@Ignore
public class ExampleIntegrationTest {

    // truncates timestamps to the minute (24-hour clock so afternoon times keep their hour)
    private SimpleDateFormat truncated  = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Date ts;
    private Trade trade;

    @Autowired
    private CassandraMapperTestDB cassandra;

    @Before
    public void setUp() throws ParseException {
        ts = new Date();
        trade = new Trade();
        // Formatting and then parsing drops seconds and milliseconds, so 14:37:52.310 becomes
        // 14:37:00.000 on the same day. Both steps use the formatter's default time zone, so the
        // result stays in the same minute.
        trade.setBucket(truncated.parse(truncated.format(ts)));
        trade.setPrice(new BigDecimal("1.21"));
        trade.setTs(ts);
        trade.setSymbol("AAA");
    }

    @Test
    public void itSavesRecords(){
        cassandra.save(Trade.class, trade);
        // Reads the row back with the same bucket and full timestamp that were saved.
        Trade fromDb = cassandra.get(Trade.class, trade.getBucket(),trade.getTs());
        Assert.assertEquals(fromDb, trade);
    }

    @Test
    public void itGetsRecords() throws ParseException {
        // Recomputes the bucket from the ts set in setUp, so it equals the field trade's bucket.
        // This local variable shadows that field.
        Trade trade = cassandra.get(Trade.class, truncated.parse(truncated.format(ts)));
        Assert.assertNotNull(trade);
    }
}
