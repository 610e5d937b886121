/*
 * Checks color formatting as decimal RGB, conversion of degree-minute-second text to signed
 * decimal degrees, and file renaming that matches a whole base name only.
 */
package latitude.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @TempDir
    File tempDir;

    @Test
    void colorsAsRGB() {
        // The alpha byte is dropped, so 0xFFFF8000 gives 255,128,0. Short hex #abc expands each
        // digit: aa=170, bb=187, cc=204.
        assertEquals("255,128,0", ColorUtils.colorToString(0xFFFF8000));
        assertEquals("170,187,204", ColorUtils.hexToString("#abc"));
    }

    @Test
    void dmsToDecimalDegreesSigned() {
        // 30 minutes is half a degree, so 45°30' is 45.5. An S suffix or a leading minus makes the
        // result negative.
        assertEquals(45.5, DoubleUtils.dmsToDecimalDegrees("45°30'0\"N"));
        assertEquals(-45.5, DoubleUtils.dmsToDecimalDegrees("45°30'0\"S"));
        assertEquals(-4.5, DoubleUtils.dmsToDecimalDegrees("-4°30'0\""));
    }

    @Test
    void renameFilesWithSameNameOnly() throws Exception {
        FileUtils.arrayToFile(tempDir + "/lignes.shp", List.of("shp"));
        FileUtils.arrayToFile(tempDir + "/lignes_old.shp", List.of("old"));

        // lignes_old.shp shares the prefix but not the base name, so it must keep its name and
        // content.
        FileUtils.renameFilesWithSameName(tempDir.getPath(), "lignes", "tcl");

        assertTrue(new File(tempDir + "/tcl.shp").exists());
        assertEquals(List.of("old"), FileUtils.fileToStringArray(new File(tempDir + "/lignes_old.shp")));
    }
}
