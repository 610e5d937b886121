/*
 * Tests IDFMIlicoProxy against a stored answer file: setup places a stub XML where the constructor
 * looks for the answer of date 2000-01-01 and builds one proxy shared by all tests. The tests read
 * administrative lines, their commercial lines and colour maps from that proxy, and check how
 * codize pads codes to nine digits.
 */
package latitude.client.idfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class IDFMIlicoProxyTest {

    // where the constructor looks for the answer of a given date, relative to the folder the tests run in
    static final File ANSWER = new File("c:/temp/ilico-2000-01-01.xml");

    static IDFMIlicoProxy ilico;

    @BeforeAll
    static void placeAnswer() throws Exception {
        ANSWER.getParentFile().mkdirs();
        FileUtils.copy(new File("stubs/data/rest/v2/la/getlist/0/bus/0/xml"), ANSWER);
        // The proxy is built only after the file is in place, since the constructor reads the
        // answer for that date.
        ilico = new IDFMIlicoProxy(new LatitudeLogger(), "2000-01-01");
    }

    @AfterAll
    static void removeAnswer() {
        // the folders go only when empty
        ANSWER.delete();
        // After the file, its folder and then that folder's parent are removed.
        ANSWER.getParentFile().delete();
        ANSWER.getParentFile().getParentFile().delete();
    }

    @Test
    void getActiveAdminLineWithItsCommercialLines() {
        // Lookup is by nine-digit administrative code; the line found carries its reference
        // A01093, contract, operator and four commercial lines.
        IDFMIlicoAdminLineBean adminLine = ilico.getActiveAdminLine("014014093");
        assertEquals("A01093", adminLine.idRefLigA);
        assertEquals("Contrat Vallée de Montmorency", adminLine.contrat);
        assertEquals("Transdev Vallée de Montmorency", adminLine.getExploitant());
        assertEquals("C01093;C01094;C01095;C01096", adminLine.getIdRefLigCs(";"));
        IDFMIlicoCommercialLineBean first = adminLine.commercialLines.get(0);
        assertEquals("095013 Vallée de Montmorency 00A88F", first.codeTechnique + " " + first.network + " " + first.colorHexa);
        assertEquals("https://ilico.iledefrance-mobilites.fr/plans/C01093.pdf", first.schematicMapUrl);
        // The second commercial line has no map URL, so the field stays null rather than empty.
        assertNull(adminLine.commercialLines.get(1).schematicMapUrl);

        adminLine.removeInactiveAndNonBusCommercialLines();
        // After pruning, only active bus lines remain, and their names joined with / give 13/13S.
        assertEquals("13/13S", adminLine.getBusComNoms("/"));
    }

    @Test
    void getActiveAdminLineSkipsInactiveAndEmptyLines() {
        assertNull(ilico.getActiveAdminLine("015015020"));
        assertNull(ilico.getActiveAdminLine("15021"));
        // Neither id yields an active line, yet A01021 stays in adminLineMap, with an empty
        // operator.
        assertEquals("", ilico.adminLineMap.get("A01021").getExploitant());
    }

    @Test
    void getAdminIdsAndAdminIdForComId() {
        assertEquals(List.of("014014093", "015015020", "15021"), List.copyOf(ilico.getAdminIds()));
        // Commercial code 095020 leads back to administrative id 015015020; an unknown code gives
        // null.
        assertEquals("015015020", ilico.getAdminIdForComId("095020"));
        assertNull(ilico.getAdminIdForComId("999999"));
        // The contract Plaine de France groups two administrative lines.
        assertEquals(2, ilico.contratMap.get("Contrat Plaine de France").size());
    }

    @Test
    void loadColorMaps() {
        ilico.loadColorMaps();
        // Both colour maps are keyed by commercial code technique.
        assertEquals("80/0/50/0", ilico.lineColorMap.get("095013"));
        // white text, black text
        assertEquals("0/0/0/0", ilico.textColorMap.get("095013"));
        assertEquals("0/0/0/100", ilico.textColorMap.get("095014"));
        // line 20 has no presentation
        assertNull(ilico.lineColorMap.get("095020"));
        assertNull(ilico.textColorMap.get("095020"));
    }

    @Test
    void codizePadsToNineDigits() {
        // Codes of six to eight digits get leading zeros up to nine; nine digits stay as they are,
        // and so does the five-digit 15021.
        assertEquals("000015021", IDFMIlicoProxy.codize("015021"));
        assertEquals("001015021", IDFMIlicoProxy.codize("1015021"));
        assertEquals("014014093", IDFMIlicoProxy.codize("14014093"));
        assertEquals("014014093", IDFMIlicoProxy.codize("014014093"));
        assertEquals("15021", IDFMIlicoProxy.codize("15021"));
    }
}
