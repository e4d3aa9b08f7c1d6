package pro.lorrivio.cassandra.commons.spring.test.support;

import com.datastax.driver.mapping.annotations.Table;

/**
 * A records table in another keyspace than the session's.
 */
@Table(keyspace = "my_other_test_keyspace", name = "records")
public class RecordInOtherKeyspace extends Record {
}
