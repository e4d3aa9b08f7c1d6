package pro.lorrivio.cassandra.commons.spring.test.support;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Session;

import pro.lorrivio.cassandra.commons.core.CassandraConfiguration;
import pro.lorrivio.cassandra.commons.core.CassandraSessionFactory;

/**
 * A session of its own on the test keyspace, for reading and writing records beside the code
 * under test; init starts a test class on an empty records table.
 */
public enum TestDataSupport {
    INSTANCE;

    private Session session;
    private PreparedStatement selectStatement;
    private PreparedStatement insertStatement;

    public void init() {
        String yaml = TestDataSupport.class.getResource("/cassandra.yaml").getPath();
        session = new CassandraSessionFactory(CassandraConfiguration.parse(yaml)).getSession();
        session.execute("TRUNCATE my_spring_test_keyspace.records");
        selectStatement = session.prepare("SELECT id, data FROM my_spring_test_keyspace.records WHERE id = ?");
        insertStatement = session.prepare("INSERT INTO my_spring_test_keyspace.records (id, data) VALUES (?, ?)");
    }

    public Session getSession() {
        return session;
    }

    public PreparedStatement getSelectStatement() {
        return selectStatement;
    }

    public PreparedStatement getInsertStatement() {
        return insertStatement;
    }

    public void close() {
        session.getCluster().close();
    }
}
