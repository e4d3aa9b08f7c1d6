/*
 * Integration tests of the migration tool against a live Cassandra, using TestDataSupport's
 * session. They cover migrate, reset, a failing script, argument checking and the Maven loader.
 * Each test writes scripts into a fresh TemporaryFolder and runs MigrationCommand.main on it. The
 * keyspace is dropped before each test and after the class, so no test sees another test's
 * recorded versions.
 */
package pro.lorrivio.cassandra.commons.migrations;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.SyntaxError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pro.lorrivio.cassandra.commons.maven.loader.MojoMigrationLoaderImpl;
import pro.lorrivio.cassandra.commons.migrations.cmd.MigrationCommand;
import pro.lorrivio.cassandra.commons.migrations.cmd.arguments.CommandLineArgumentsParser;
import pro.lorrivio.cassandra.commons.spring.test.support.TestDataSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class MigrationsTest {

    private static final String KEYSPACE = "my_migrations_test";
    private static Session session;

    @Rule
    public TemporaryFolder scripts = new TemporaryFolder();

    @BeforeClass
    public static void setupClass() {
        // init also truncates my_spring_test_keyspace.records, so that table must exist for this
        // class to start.
        TestDataSupport.INSTANCE.init();
        session = TestDataSupport.INSTANCE.getSession();
    }

    @AfterClass
    public static void afterClass() {
        session.execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
        TestDataSupport.INSTANCE.close();
    }

    @Before
    public void setup() {
        session.execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
    }

    /**
     * 10 must run after 2, and a second run must not apply 2 again: its CREATE TABLE would fail.
     */
    @Test
    public void migrateAppliesNewScriptsOnceInVersionOrder() throws IOException {
        // The trailing semicolon leaves an empty piece after the split, which the runner skips.
        script("2_create_users.cql", "CREATE TABLE users (id int PRIMARY KEY, name text);");
        script("10_add_email.cql", "ALTER TABLE users ADD email text;");
        run("migrate");
        assertEquals(Arrays.asList(2L, 10L), recordedVersions());
        // Two statements in one file show the split on ";"; the SELECT at the end throws if the
        // second table was not created.
        script("11_create_orders.cql", "CREATE TABLE orders (id int PRIMARY KEY);\nCREATE TABLE items (id int PRIMARY KEY);");
        // Versions 2 and 10 are already recorded, so this run applies only 11.
        run("migrate");
        assertEquals(Arrays.asList(2L, 10L, 11L), recordedVersions());
        session.execute("SELECT id FROM my_migrations_test.items");
    }

    @Test
    public void resetDropsTheKeyspaceAndAppliesEveryScriptAgain() throws IOException {
        // There is no semicolon, and the split still yields the whole text as one statement.
        script("1_create_users.cql", "CREATE TABLE users (id int PRIMARY KEY, name text)");
        run("migrate");
        session.execute("INSERT INTO my_migrations_test.users (id, name) VALUES (1, 'ann')");
        // Dropping the keyspace also removes the 'ann' row and schema_migrations, so script 1 runs
        // again on an empty table.
        run("reset");
        assertNull(session.execute("SELECT * FROM my_migrations_test.users").one());
        assertEquals(Collections.singletonList(1L), recordedVersions());
    }

    @Test
    public void aFailingStatementStopsTheRunAndLeavesItsScriptUnrecorded() throws IOException {
        script("1_create_users.cql", "CREATE TABLE users (id int PRIMARY KEY)");
        script("2_broken.cql", "CREATE TABLE oops (");
        // main does not catch runner exceptions, so the driver's SyntaxError reaches the test.
        assertThrows(SyntaxError.class, () -> run("migrate"));
        // Version 1 was recorded before script 2 ran; script 2 stays unrecorded.
        assertEquals(Collections.singletonList(1L), recordedVersions());
    }

    @Test
    public void theCommandLineRejectsWrongArguments() {
        CommandLineArgumentsParser parser = new CommandLineArgumentsParser();
        // The keyspace is missing here.
        assertThrows(IllegalArgumentException.class, () -> parser.parse(new String[]{"migrate"}));
        // The command must be migrate or reset.
        assertThrows(IllegalArgumentException.class, () -> parser.parse(new String[]{"upgrade", KEYSPACE}));
        // Eight arguments, one more than the seven the usage allows.
        assertThrows(IllegalArgumentException.class,
                () -> parser.parse(new String[]{"migrate", KEYSPACE, "a", "b", "9042", "c", "d", "e"}));
        // NumberFormatException is a subclass of IllegalArgumentException, so main's catch also
        // reports this case.
        assertThrows(NumberFormatException.class,
                () -> parser.parse(new String[]{"migrate", KEYSPACE, "cql", "localhost", "abc"}));
    }

    @Test
    public void theMavenLoaderMigratesTheKeyspaceOfItsYamlFile() throws IOException {
        script("1_create_users.cql", "CREATE TABLE users (id int PRIMARY KEY)");
        Path yaml = scripts.newFile("cassandra.yaml").toPath();
        // The YAML sets no username, so the cluster connects without credentials.
        Files.write(yaml, ("hosts: [localhost]\nport: 9042\nkeyspace: " + KEYSPACE + "\n").getBytes(StandardCharsets.UTF_8));
        MojoMigrationLoaderImpl loader = new MojoMigrationLoaderImpl();
        FileNotFoundException missing = assertThrows(FileNotFoundException.class, () -> loader.exec(null, yaml.toString()));
        assertEquals("missing scriptDirectory parameter in pom.xml", missing.getMessage());
        loader.exec(scripts.getRoot().getPath(), yaml.toString());
        assertEquals(Collections.singletonList(1L), recordedVersions());
    }

    private void script(String fileName, String cql) throws IOException {
        Files.write(scripts.getRoot().toPath().resolve(fileName), cql.getBytes(StandardCharsets.UTF_8));
    }

    private void run(String command) throws IOException {
        // Only the command, keyspace and script directory are passed; the rest of the settings
        // come from the parser.
        MigrationCommand.main(new String[]{command, KEYSPACE, scripts.getRoot().getPath()});
    }

    private List<Long> recordedVersions() {
        List<Long> versions = new ArrayList<>();
        for (Row row : session.execute("SELECT version FROM my_migrations_test.schema_migrations")) {
            versions.add(row.getLong(0));
        }
        // Rows come back in partition order, not version order, so they are sorted before
        // comparing.
        Collections.sort(versions);
        return versions;
    }
}
