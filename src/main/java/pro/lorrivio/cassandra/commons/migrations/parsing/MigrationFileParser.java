package pro.lorrivio.cassandra.commons.migrations.parsing;

import java.util.Arrays;

public class MigrationFileParser {

    /**
     * Example: "12_add_users.cql" gives version 12 and name "add_users"; a non-numeric prefix
     * throws NumberFormatException.
     */
    public MigrationFileName parseFileName(String cqlFile){
        MigrationFileName migrationFileName = new MigrationFileName();
        // strip the four-character ".cql" extension
        String extensionlessFileName = cqlFile.substring(0,cqlFile.length()-4);
        // file names look like <version>_<name>, where the name may itself contain underscores
        String[] fileNameSplit = extensionlessFileName.split("_");
        String[] fileNameTail = Arrays.copyOfRange(fileNameSplit,
                1, fileNameSplit.length);
        Long version = Long.parseLong(fileNameSplit[0]);
        // Rejoining puts back the underscores inside the name; a file name without an underscore
        // gives an empty name.
        String name = String.join("_", fileNameTail);
        migrationFileName.setName(name);
        migrationFileName.setVersion(version);
        return migrationFileName;
    }
}
