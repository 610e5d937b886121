/*
 * Tests AutorouteProxy both ways: from a GTFS to an autoroute folder of stop-sequence files, and
 * from drawn GeoJSON lines back to GTFS shapes. Each route gets sub-lines named route_n_m, one per
 * distinct stop sequence, listed with their trips in about.json. The drawn lines are checked for
 * one LineString feature, and updateFromGtfs carries a drawing over to the sub-line with the same
 * stop sequence after renumbering. Helpers parse JSON files and copy the test GTFS into the
 * temporary folder for tests that edit it.
 */
package latitude.data.autoroute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.client.idfm.IDFMIlicoAdminLineBean;
import latitude.client.idfm.IDFMIlicoCommercialLineBean;
import latitude.data.gtfs.GTFSFileReaderProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class AutorouteProxyTest {

    static final String GTFS = "src/test/resources/gtfs";

    /**
     * One feature with a three-point LineString, used as the hand-drawn line of a sub-line.
     */
    static final String LINE_C3A = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
            + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[4.859,45.7605],[4.842,45.753],[4.832,45.7578]]}}]}";

    @TempDir
    File tempDir;

    JSONObject json(String path) throws Exception {
        return (JSONObject) new JSONParser().parse(FileUtils.fileToString(new File(path)));
    }

    String copyGTFS(String name) throws Exception {
        String gtfsPath = tempDir + "/" + name;
        new File(gtfsPath).mkdirs();
        // Only the .txt files are copied, so tests can edit stop times or trips without touching
        // the shared resources.
        FileUtils.copyFolderContent(GTFS, "txt", gtfsPath);
        return gtfsPath;
    }

    @Test
    void convertGTFSToAutorouteByDistinctStopSequence() throws Exception {
        String autoroutePath = tempDir + "/autoroute";
        new AutorouteProxy(new LatitudeLogger(), GTFS).convertGTFSToAutoroute(autoroutePath);

        assertEquals(List.of("C3a", "C3b", "RX", "T1"), FileUtils.getFolderNamesFromFolder(autoroutePath).stream().sorted().toList());
        // Trips C3a-1 and C3a-3 share stop sequence PD1, X1, BEL and so form sub-line C3a_1_0; the
        // other sequence becomes C3a_1_1.
        assertEquals(List.of("C3a_1_0.json", "C3a_1_1.json", "about.json"), FileUtils.getFilenamesFromFolder(autoroutePath + "/C3a", null, false).stream().sorted().toList());
        JSONObject about = json(autoroutePath + "/C3a/about.json");
        assertEquals(List.of("C3a-1", "C3a-3"), ((JSONObject) about.get("tripIds")).get("C3a_1_0"));
        assertEquals(List.of("PD1", "X1", "BEL"), ((JSONObject) about.get("stopSequences")).get("C3a_1_0"));
        // Each sub-line file maps a stop id to its neighbours: X1 has PD1 before it and BEL after
        // it.
        JSONObject stop = (JSONObject) json(autoroutePath + "/C3a/C3a_1_0.json").get("X1");
        assertEquals(List.of("PD1"), stop.get("previous"));
        assertEquals(List.of("BEL"), stop.get("next"));

        JSONArray lines = (JSONArray) json(autoroutePath + "/about.json").get("lines");
        assertEquals(4, lines.size());
        // json-simple parses integers as Long, hence the 2L compared with nSubLines.
        assertTrue(lines.stream().anyMatch(line -> ((JSONObject) line).get("routeId").equals("C3a") && ((JSONObject) line).get("nSubLines").equals(2L)));
        List<String> report = FileUtils.fileToStringArray(new File(FileUtils.getFilenamesFromFolder(autoroutePath, "csv", true).get(0)));
        assertEquals(5, report.size());
        // The CSV report has five lines, one of them TCL Sytral;C3a;C3;2 for route C3a.
        assertTrue(report.contains("TCL Sytral;C3a;C3;2"));
    }

    @Test
    void convertGTFSToAutorouteKeepsBothLinksOfAStopVisitedTwice() throws Exception {
        // C3b-1 goes back to PD2: PD2, CarPER, PD2
        String loopGTFS = copyGTFS("loop");
        List<String> stopTimes = FileUtils.fileToStringArray(new File(loopGTFS + "/stop_times.txt"));
        // The added row visits PD2 again as the third stop of C3b-1.
        stopTimes.add("C3b-1,10:30:00,10:30:00,PD2,3");
        FileUtils.arrayToFile(loopGTFS + "/stop_times.txt", stopTimes);
        new AutorouteProxy(new LatitudeLogger(), loopGTFS).convertGTFSToAutoroute(loopGTFS + "/autoroute");

        JSONObject stop = (JSONObject) json(loopGTFS + "/autoroute/C3b/C3b_1_0.json").get("PD2");
        assertEquals(List.of("CarPER"), stop.get("previous"));
        // PD2's previous and next lists both hold CarPER, its only neighbour on the loop.
        assertEquals(List.of("CarPER"), stop.get("next"));
    }

    @Test
    void convertGTFSToAutorouteForIDFMKeepsTheBusRoutesOfItsCommercialLines() throws Exception {
        IDFMIlicoAdminLineBean adminLineBean = new IDFMIlicoAdminLineBean();
        adminLineBean.codeAdministratif = "014014093";
        // The administrative line gets commercial lines C3 and T1, each with its own map URL.
        for (String codeTechnique : new String[] { "C3", "T1" }) {
            IDFMIlicoCommercialLineBean commercialLineBean = new IDFMIlicoCommercialLineBean();
            commercialLineBean.codeTechnique = codeTechnique;
            commercialLineBean.schematicMapUrl = "https://plans/" + codeTechnique + ".pdf";
            adminLineBean.commercialLines.add(commercialLineBean);
        }
        String autoroutePath = tempDir + "/autoroute";

        AutorouteProxyResult result = new AutorouteProxy(new LatitudeLogger(), GTFS).convertGTFSToAutorouteForIDFM(autoroutePath, adminLineBean, "base.geojson");

        // Only routes C3a and C3b are kept; T1 is left out.
        assertEquals(List.of("C3a", "C3b"), result.routeIds);
        assertEquals(List.of("C3a_1_0", "C3a_1_1", "C3b_1_0"), result.shapeIds);
        assertEquals(List.of("C3a_1_0", "C3a_1_1"), result.shapeByRouteMap.get("C3a"));
        // For IDFM the sub-line files go straight into autoroutePath, without a route folder.
        assertTrue(new File(autoroutePath + "/C3b_1_0.json").exists());
        JSONObject about = json(autoroutePath + "/about.json");
        assertEquals("014014093", about.get("adminId"));
        // about.json carries the administrative id and each commercial line's map URL.
        assertEquals("https://plans/C3.pdf", ((JSONObject) ((JSONArray) about.get("commercialLines")).get(0)).get("url"));
    }

    @Test
    void convertAutorouteToGTFSFromDrawnGeojsons() throws Exception {
        String autoroutePath = tempDir + "/autoroute";
        AutorouteProxy autorouteProxy = new AutorouteProxy(new LatitudeLogger(), GTFS);
        autorouteProxy.convertGTFSToAutoroute(autoroutePath);
        // Only C3a_1_0 gets a drawn line.
        FileUtils.stringToFile(autoroutePath + "/C3a/C3a_1_0.geojson", LINE_C3A);

        autorouteProxy.convertAutorouteToGTFS(autoroutePath, tempDir + "/dest");

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/dest").loadGTFSDataset();
        assertEquals(List.of("C3a_1_0"), new ArrayList<>(gtfs.gtfsShapeMap.keySet()));
        // The drawn coordinates become a three-point shape; the middle point keeps longitude
        // 4.842.
        assertEquals(3, gtfs.gtfsShapeMap.get("C3a_1_0").gtfsShapePoints.size());
        assertEquals(4.842, gtfs.gtfsShapeMap.get("C3a_1_0").gtfsShapePoints.get(1).shapePtLon);
        assertEquals("C3a_1_0", gtfs.gtfsTripMap.get("C3a-3").shapeId);
        // Trip C3a-3 takes the drawn shape of its sub-line, while RX-2, whose sub-line was never
        // drawn, still gets the id RX_1_1 though the shape map holds only C3a_1_0.
        assertEquals("RX_1_1", gtfs.gtfsTripMap.get("RX-2").shapeId);
    }

    @Test
    void convertAutorouteToGTFSRejectsBadGeojsons() throws Exception {
        String autoroutePath = tempDir + "/autoroute";
        AutorouteProxy autorouteProxy = new AutorouteProxy(new LatitudeLogger(), GTFS);
        autorouteProxy.convertGTFSToAutoroute(autoroutePath);
        // The replacement closes the first feature with a comma and appends the whole feature list
        // of a second copy, giving two features.
        String twoFeatures = LINE_C3A.replace("}}]}", "}}," + LINE_C3A.substring(LINE_C3A.indexOf("[{") + 1));
        FileUtils.stringToFile(autoroutePath + "/C3a/C3a_1_0.geojson", twoFeatures);

        LatitudeException e = assertThrows(LatitudeException.class, () -> autorouteProxy.convertAutorouteToGTFS(autoroutePath, tempDir + "/dest"));
        assertTrue(e.getMessage().contains("1 seule entité"));

        // A Point geometry with one coordinate pair is refused because a LineString is expected.
        FileUtils.stringToFile(autoroutePath + "/C3a/C3a_1_0.geojson", LINE_C3A.replace("LineString", "Point").replace("[[4.859,45.7605],[4.842,45.753],[4.832,45.7578]]", "[4.859,45.7605]"));
        e = assertThrows(LatitudeException.class, () -> autorouteProxy.convertAutorouteToGTFS(autoroutePath, tempDir + "/dest"));
        assertTrue(e.getMessage().contains("linestring attendue"));
    }

    @Test
    void updateFromGtfsCarriesDrawnShapeToTheSameStopSequence() throws Exception {
        String previousGTFS = copyGTFS("previous");
        new AutorouteProxy(new LatitudeLogger(), previousGTFS).convertGTFSToAutoroute(previousGTFS + "/autoroute");
        FileUtils.stringToFile(previousGTFS + "/autoroute/C3a/C3a_1_0.geojson", LINE_C3A);

        // in the next GTFS a new trip comes first: the drawn stop sequence becomes C3a_2_0
        String nextGTFS = copyGTFS("next");
        List<String> trips = FileUtils.fileToStringArray(new File(nextGTFS + "/trips.txt"));
        // Inserted right after the header, the new trip C3a-0 comes first with stops PD1 and BEL.
        trips.add(1, "C3a,SEM,C3a-0,Bellecour,0,");
        FileUtils.arrayToFile(nextGTFS + "/trips.txt", trips);
        List<String> stopTimes = FileUtils.fileToStringArray(new File(nextGTFS + "/stop_times.txt"));
        stopTimes.addAll(List.of("C3a-0,07:00:00,07:00:00,PD1,1", "C3a-0,07:10:00,07:10:00,BEL,2"));
        FileUtils.arrayToFile(nextGTFS + "/stop_times.txt", stopTimes);
        AutorouteProxy autorouteProxy = new AutorouteProxy(new LatitudeLogger(), nextGTFS);
        autorouteProxy.convertGTFSToAutoroute(nextGTFS + "/autoroute");

        // The previous GTFS tells which stop sequence each old drawing belonged to.
        autorouteProxy.updateFromGtfs(previousGTFS);

        assertEquals(LINE_C3A, FileUtils.fileToString(new File(nextGTFS + "/autoroute/C3a/C3a_2_0.geojson")).trim());
        // The drawing now sits under C3a_2_0, and nothing is left under C3a_1_0.
        assertFalse(new File(nextGTFS + "/autoroute/C3a/C3a_1_0.geojson").exists());
    }
}
