/*
 * An entity for the driver's object mapper. bucket is the partition key and ts clusters rows
 * within it. equals and hashCode cover all four fields, so a trade read back can be compared with
 * the one that was saved.
 */
package pro.lorrivio.cassandra.commons.spring.test.examples;

import com.datastax.driver.mapping.annotations.ClusteringColumn;
import com.datastax.driver.mapping.annotations.PartitionKey;
import com.datastax.driver.mapping.annotations.Table;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * A trade, kept by the minute it falls in; the example of ExampleIntegrationTest.
 */
@Table(name = "trades")
public class Trade {

    /**
     * All trades sharing a bucket value land in one partition, ordered there by ts.
     */
    @PartitionKey
    private Date bucket;
    /**
     * bucket and ts together form the primary key, so a second trade with the same pair overwrites
     * the first.
     */
    @ClusteringColumn
    private Date ts;
    private String symbol;
    /**
     * BigDecimal equality includes scale: 1.0 and 1.00 make two Trades unequal.
     */
    private BigDecimal price;

    public Date getBucket() {
        return bucket;
    }

    public void setBucket(Date bucket) {
        this.bucket = bucket;
    }

    public Date getTs() {
        return ts;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object o) {
        // This also returns false for null.
        if (!(o instanceof Trade)) {
            return false;
        }
        Trade other = (Trade) o;
        return Objects.equals(bucket, other.bucket) && Objects.equals(ts, other.ts)
                && Objects.equals(symbol, other.symbol) && Objects.equals(price, other.price);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bucket, ts, symbol, price);
    }
}
