/*
 * After each test method, fetches the CassandraTestDB bean from the test's application context and
 * calls its cleanUp.
 */
package pro.lorrivio.cassandra.commons.test.spring;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.DependencyInjectionTestExecutionListener;

import pro.lorrivio.cassandra.commons.test.CassandraTestDB;

public class CassandraTableCleanupListener extends DependencyInjectionTestExecutionListener {
    @Override
    public void afterTestMethod(TestContext testContext) throws Exception {
        // Throws if the context holds no CassandraTestDB bean, or more than one.
        CassandraTestDB cassandra = testContext.getApplicationContext().getBean(CassandraTestDB.class);
        cassandra.cleanUp();
        super.afterTestMethod(testContext);
    }
}
