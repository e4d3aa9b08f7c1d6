package pro.lorrivio.cassandra.commons.spring.test.support;

import com.datastax.driver.mapping.annotations.Table;

/**
 * The records table, named without a keyspace: the session's keyspace applies.
 */
@Table(name = "records")
public class RecordWithNoKeyspace extends Record {
}
