CREATE TABLE records (id uuid PRIMARY KEY, data text);
