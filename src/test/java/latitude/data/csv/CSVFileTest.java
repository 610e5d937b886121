/*
 * Checks that a comma-separated file, once read and written back, matches the input line for line,
 * including a quoted value that holds a comma. It also checks that a missing file reads as having
 * no rows instead of throwing.
 */
package latitude.data.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.utils.FileUtils;

class CSVFileTest {

    @TempDir
    File tempDir;

    @Test
    void writtenBackQuotedValueKeepsItsSeparator() throws Exception {
        // The quoted second field must come back quoted, or the written row would split into three
        // fields.
        List<String> lines = List.of("stop_id,stop_name", "BEL,\"Bellecour, place\"");
        FileUtils.arrayToFile(tempDir + "/stops.csv", lines);
        CSVFile csvFile = new CSVFile(tempDir + "/stops.csv");
        csvFile.read(false);

        csvFile.write(tempDir + "/copy.csv");

        assertEquals(lines, FileUtils.fileToStringArray(new File(tempDir + "/copy.csv")));
    }

    @Test
    void missingFileHasNoLine() {
        CSVFile csvFile = new CSVFile(tempDir + "/missing.csv");
        // Reading an absent path is expected not to throw, and next() then reports no row.
        csvFile.read(false);
        assertFalse(csvFile.next());
    }
}
