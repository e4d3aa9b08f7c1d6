CREATE KEYSPACE IF NOT EXISTS my_other_test_keyspace WITH REPLICATION = {'class':'SimpleStrategy','replication_factor':1};
CREATE TABLE IF NOT EXISTS my_other_test_keyspace.records (id uuid PRIMARY KEY, data text);
