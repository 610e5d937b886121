/*
 * Tests Alterate one option at a time: each test runs it on the shared test GTFS, writes into an
 * out folder under the per-test temporary folder, and reads that folder back with
 * GTFSFileReaderProxy. The helper alterate puts the input and output paths first and the options
 * after them, so each assertion sees only the effect of the options it passed. Many checks compare
 * map keys as ordered lists, so they depend on the order in which the written files list routes,
 * stops and shapes.
 */
package latitude.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.data.gtfs.GTFSFileReaderProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class AlterateTest {

    static final String GTFS = "src/test/resources/gtfs";

    @TempDir
    File tempDir;

    /** Runs Alterate on the test GTFS with the given options and reads the GTFS it writes. */
    GTFSDatasetBean alterate(String... options) throws Exception {
        // The output sits under the @TempDir folder, which JUnit creates afresh for each test, so
        // tests never read each other's results.
        String output = tempDir + "/out";
        List<String> args = new ArrayList<>(Arrays.asList(GTFS, output));
        args.addAll(Arrays.asList(options));
        Alterate.main(args.toArray(new String[0]));
        return new GTFSFileReaderProxy(new LatitudeLogger(), output).loadGTFSDataset();
    }

    @Test
    void printsUsageWithoutOutputPath() {
        // System.out is swapped for a buffer to capture the usage text and is put back in finally,
        // even when main throws, so later output reaches the console again.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            Alterate.main(new String[] { GTFS });
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("USAGE"));
        // With only the input path, main prints its usage and writes nothing, so no out folder
        // exists.
        assertFalse(new File(tempDir + "/out").exists());
    }

    @Test
    void dissolveRoute() throws Exception {
        GTFSDatasetBean gtfs = alterate("--dissolve-route");
        // C3b is dissolved into C3a: the route keys left are C3a, T1 and RX in that order, and
        // C3b's trip C3b-1 now points to C3a.
        assertEquals(List.of("C3a", "T1", "RX"), new ArrayList<>(gtfs.gtfsRouteMap.keySet()));
        assertEquals("C3a", gtfs.gtfsTripMap.get("C3b-1").routeId);
    }

    @Test
    void updateStopName() throws Exception {
        // Names from the CSV replace the names of the stops whose ids it lists, here BEL and PD1.
        GTFSDatasetBean gtfs = alterate("--update-stop-name", "src/test/resources/stop-names.csv");
        assertEquals("Place Bellecour", gtfs.gtfsStopMap.get("BEL").stopName);
        assertEquals("Part-Dieu Quai A", gtfs.gtfsStopMap.get("PD1").stopName);
    }

    @Test
    void repairUnnamedStops() throws Exception {
        // X1 has an empty name in the test GTFS, as the last test shows, and gets the given text.
        assertEquals("Sans nom", alterate("--repair-unnamed-stops", "Sans nom").gtfsStopMap.get("X1").stopName);
    }

    @Test
    void repairUnnamedRoutes() throws Exception {
        GTFSDatasetBean gtfs = alterate("--repair-unnamed-routes", "L");
        // With prefix L, route T1 gets short name L1, while C3b ends up with C3.
        assertEquals("L1", gtfs.gtfsRouteMap.get("T1").routeShortName);
        assertEquals("C3", gtfs.gtfsRouteMap.get("C3b").routeShortName);
    }

    @Test
    void agencyFilter() throws Exception {
        // Filtering on rhone keeps agency RX only, and removes whatever hangs on the other agency:
        // its routes, their trips, stops no longer served, their shapes, and service OLD.
        GTFSDatasetBean gtfs = alterate("--agency-filter", "rhone");
        assertEquals(List.of("RX"), new ArrayList<>(gtfs.gtfsAgencyMap.keySet()));
        assertEquals(List.of("RX"), new ArrayList<>(gtfs.gtfsRouteMap.keySet()));
        assertEquals(2, gtfs.gtfsTripMap.size());
        assertEquals(3, gtfs.gtfsStopMap.size());
        assertEquals(List.of("SRX_0"), new ArrayList<>(gtfs.gtfsShapeMap.keySet()));
        assertFalse(gtfs.gtfsCalendarMap.containsKey("OLD"));
    }

    @Test
    void routeIdFilterEqualsOrStartsWith() throws Exception {
        // without its starts-with flag, as last argument: equals
        assertEquals(List.of("C3a"), new ArrayList<>(alterate("--route-id-filter", "C3a").gtfsRouteMap.keySet()));
        // With flag false each id of the semicolon list must match exactly, so C3a and T1 give two
        // routes.
        assertEquals(2, alterate("--route-id-filter", "C3a;T1", "false").gtfsRouteMap.size());
        // With flag true, C3 is a prefix matching C3a and C3b; T1 and RX go, and with them agency
        // RX and every shape but SC3_0.
        GTFSDatasetBean gtfs = alterate("--route-id-filter", "C3", "true");
        assertTrue(gtfs.gtfsRouteMap.keySet().containsAll(List.of("C3a", "C3b")));
        assertEquals(2, gtfs.gtfsRouteMap.size());
        assertEquals(List.of("TCL"), new ArrayList<>(gtfs.gtfsAgencyMap.keySet()));
        assertEquals(List.of("SC3_0"), new ArrayList<>(gtfs.gtfsShapeMap.keySet()));
    }

    @Test
    void generateTransfersBetweenNearStopsOnly() throws Exception {
        Set<String> pairs = new HashSet<>();
        // Each transfer becomes a "from>to" string so the set comparison ignores order and shows
        // both directions of every pair.
        for (GTFSTransferBean transfer : alterate("--generate-transfers").gtfsTransferList) {
            pairs.add(transfer.fromStopId + ">" + transfer.toStopId);
            // Every generated transfer carries the same minimum time of 60.
            assertEquals(60, transfer.minTransferTime);
        }
        // the parent station PD is left out
        assertEquals(Set.of("PD1>PD2", "PD2>PD1", "TrainPER>CarPER", "CarPER>TrainPER"), pairs);
    }

    @Test
    void generateDefaultColors() throws Exception {
        GTFSDatasetBean gtfs = alterate("--generate-default-colors", "#123456");
        // The given colour loses its # and goes to C3b, which had none; T1 gets text colour
        // ffffff; C3a keeps its own FF0000.
        assertEquals("123456", gtfs.gtfsRouteMap.get("C3b").routeColor);
        assertEquals("ffffff", gtfs.gtfsRouteMap.get("T1").routeTextColor);
        assertEquals("FF0000", gtfs.gtfsRouteMap.get("C3a").routeColor);
    }

    @Test
    void geoFilterKeepsTripsWithoutShape() throws Exception {
        String withoutProperties = tempDir + "/bellecour.geojson";
        // A copy of the GeoJSON without its properties object checks that the filter needs only
        // the geometry.
        FileUtils.stringToFile(withoutProperties, FileUtils.fileToString(new File("src/test/resources/bellecour.geojson")).replace("\"properties\":{\"nom\":\"Bellecour\"},", ""));
        assertEquals(List.of("BEL"), new ArrayList<>(alterate("--geo-filter", withoutProperties).gtfsStopMap.keySet()));
        // Only BEL lies inside the area; route C3a, three trips and shape SC3_0 remain, and
        // transfers.txt is still written.
        GTFSDatasetBean gtfs = alterate("--geo-filter", "src/test/resources/bellecour.geojson");
        assertEquals(List.of("BEL"), new ArrayList<>(gtfs.gtfsStopMap.keySet()));
        assertEquals(List.of("C3a"), new ArrayList<>(gtfs.gtfsRouteMap.keySet()));
        assertEquals(3, gtfs.gtfsTripMap.size());
        assertEquals(List.of("SC3_0"), new ArrayList<>(gtfs.gtfsShapeMap.keySet()));
        assertTrue(new File(tempDir + "/out/transfers.txt").exists());
    }

    @Test
    void setStartingDateShortensAndRemovesServices() throws Exception {
        // The date becomes SEM's start date; service OLD, trip T1-1 and its stop times are
        // removed, and one calendar date, for SEM, remains.
        GTFSDatasetBean gtfs = alterate("--set-starting-date", "20250101");
        assertEquals("20250101", gtfs.gtfsCalendarMap.get("SEM").startDate);
        assertFalse(gtfs.gtfsCalendarMap.containsKey("OLD"));
        assertNull(gtfs.gtfsTripMap.get("T1-1"));
        assertNull(gtfs.gtfsStopTimeMap.get("T1-1"));
        assertEquals(1, gtfs.gtfsCalendarDateList.size());
        assertEquals("SEM", gtfs.gtfsCalendarDateList.get(0).serviceId);
        // SEM still runs, its only exception is past: it keeps its trips
        gtfs = alterate("--set-starting-date", "20991226");
        assertTrue(gtfs.gtfsCalendarDateList.isEmpty());
        // Trip C3a-1 keeps service SEM and its stop times after the second run.
        assertEquals("SEM", gtfs.gtfsTripMap.get("C3a-1").serviceId);
        assertNotNull(gtfs.gtfsStopTimeMap.get("C3a-1"));
    }

    @Test
    void addParentStationSuffixe() throws Exception {
        // a suffixe without any ASCII letter is emptied
        assertEquals(1, alterate("--add-parent-station-suffixe", "中").gtfsStopMap.get("PD").locationType);
        // The suffix is upper-cased: parent PD becomes PD_P with location type 1, its child PD2
        // follows the new id, and BEL, which has no parent, keeps an empty one.
        GTFSDatasetBean gtfs = alterate("--add-parent-station-suffixe", "_p");
        assertEquals(1, gtfs.gtfsStopMap.get("PD_P").locationType);
        assertEquals("PD_P", gtfs.gtfsStopMap.get("PD2").parentStation);
        assertEquals("", gtfs.gtfsStopMap.get("BEL").parentStation);
    }

    @Test
    void optionWithoutValueIsSkipped() throws Exception {
        // None of the three options changes the dataset here: X1 stays unnamed, all three routes
        // and both agencies remain.
        GTFSDatasetBean gtfs = alterate("--repair-unnamed-stops", "--dissolve-route", "--agency-filter");
        assertEquals("", gtfs.gtfsStopMap.get("X1").stopName);
        assertEquals(3, gtfs.gtfsRouteMap.size());
        assertEquals(2, gtfs.gtfsAgencyMap.size());
    }
}
