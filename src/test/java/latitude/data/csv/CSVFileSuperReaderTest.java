/*
 * Checks that the reader of a semicolon-separated file strips quotes from header names, keeps a
 * separator that sits inside a quoted value, and reads a decimal comma as a double.
 */
package latitude.data.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.utils.FileUtils;

class CSVFileSuperReaderTest {

    @TempDir
    File tempDir;

    @Test
    void quotedValueHoldsTheSeparator() throws Exception {
        String path = tempDir + "/stops.csv";
        // The header mixes quoted and bare names. The data row's quoted second field holds the
        // separator, and its latitude uses a decimal comma.
        FileUtils.arrayToFile(path, List.of("\"stop_id\";\"stop_name\";stop_lat", "BEL;\"Bellecour; place\";45,7578"));

        CSVFileSuperReader reader = new CSVFileSuperReader(path);
        reader.read(false);

        // The file has exactly one data row after the header, so the first next() yields it and
        // the second returns false.
        assertTrue(reader.next());
        assertEquals("Bellecour; place", reader.getAttrValue("stop_name"));
        assertEquals(45.7578, reader.getDoubleAttrValue("stop_lat"));
        assertFalse(reader.next());
    }
}
