#!/bin/bash
# Starts the local Cassandra 2.2 on 127.0.0.1:9042 in the background, unless one already answers
# there; fetches the server on first use. Its pid is left in cassandra/cassandra.pid (stop it with
# kill "$(cat cassandra/cassandra.pid)"), its output in cassandra/cassandra.log.
set -eu
cd "$(dirname "$0")"
if (echo > /dev/tcp/127.0.0.1/9042) 2>/dev/null; then
    echo "Cassandra already listening on 127.0.0.1:9042"
    exit 0
fi
if [ ! -d lib ]; then
    mvn -q -B dependency:copy-dependencies -DoutputDirectory=lib
fi
rm -rf data triggers && mkdir -p data triggers
java @jvm.options -Xms256m -Xmx512m -Xss256k \
    -Dcassandra.config="file://$PWD/cassandra.yaml" -Dcassandra-foreground=yes \
    -Dcassandra.triggers_dir="$PWD/triggers" \
    -cp "$PWD:lib/*" org.apache.cassandra.service.CassandraDaemon > cassandra.log 2>&1 &
echo $! > cassandra.pid
for _ in $(seq 120); do
    if grep -q "Starting listening for CQL clients" cassandra.log; then
        echo "Cassandra started on 127.0.0.1:9042 (pid $(cat cassandra.pid))"
        exit 0
    fi
    if ! kill -0 "$(cat cassandra.pid)" 2>/dev/null; then
        echo "Cassandra died while starting; the end of cassandra/cassandra.log:" >&2
        tail -n 30 cassandra.log >&2
        rm -f cassandra.pid
        exit 1
    fi
    sleep 1
done
echo "Cassandra did not start within 120 s; see cassandra/cassandra.log" >&2
exit 1
