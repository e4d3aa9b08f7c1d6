/*
 * An entity in my_spring_test_keyspace.records keyed by a UUID, with value equality over both
 * fields.
 */
package pro.lorrivio.cassandra.commons.spring.test.support;

import com.datastax.driver.mapping.annotations.PartitionKey;
import com.datastax.driver.mapping.annotations.Table;

import java.util.Objects;
import java.util.UUID;

@Table(keyspace = "my_spring_test_keyspace", name = "records")
public class Record {

    @PartitionKey
    private UUID id;
    private String data;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof accepts subclasses, so a Record and a RecordInOtherKeyspace with the same id
        // and data are equal.
        return o instanceof Record && Objects.equals(id, ((Record) o).id) && Objects.equals(data, ((Record) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
