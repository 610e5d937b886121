/*
 * Exercises each alteration of a GTFS dataset by applying it, writing the result to tempDir/out
 * and parsing that folder again, so every assertion checks what survives a write-read round trip.
 * The save helper performs that round trip after each alteration. Alterations start either from
 * the shared test folder path or from a dataset already loaded and edited in memory.
 */
package latitude.data.gtfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.data.geojson.GeoJSONFeatureBeanJTS;
import latitude.data.geojson.GeoJSONReaderJTS;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class GTFSAlterationProxyTest {

    @TempDir
    File tempDir;

    /**
     * Writes the altered dataset to the output folder given at construction, then parses that
     * folder as a fresh dataset. The extended flag goes straight to saveOutputGTFS, and only the
     * nota test passes true.
     */
    GTFSDatasetBean save(GTFSAlterationProxy gtfsAlterationProxy, boolean extended) throws Exception {
        gtfsAlterationProxy.saveOutputGTFS(extended);
        return new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/out").loadGTFSDataset();
    }

    @Test
    void updateTripNotaByDetectingStringInHeadsign() throws Exception {
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(GTFSFileReaderProxyTest.GTFS, tempDir + "/out");
        // The matching trip C3a-2 is expected to get the searched string itself as its nota, and a
        // non-matching trip reads back with an empty nota, not null.
        gtfsAlterationProxy.updateTripNotaByDetectingStringInHeadsign("scolaire");
        GTFSDatasetBean gtfs = save(gtfsAlterationProxy, true);
        assertEquals("scolaire", gtfs.gtfsTripMap.get("C3a-2").nota);
        assertEquals("", gtfs.gtfsTripMap.get("C3a-1").nota);
    }

    @Test
    void updateTripHeadsignsWithLastStopInfo() throws Exception {
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(GTFSFileReaderProxyTest.GTFS, tempDir + "/out");
        // With true, C3a-1 takes the name of its last stop, BEL, as headsign. That name contains a
        // comma, so the write must also quote it. The second call runs on the same proxy, so its
        // save carries the effects of both calls.
        gtfsAlterationProxy.updateTripHeadsignsWithLastStopInfo(true);
        assertEquals("Bellecour, place", save(gtfsAlterationProxy, false).gtfsTripMap.get("C3a-1").tripHeadsign);
        gtfsAlterationProxy.updateTripHeadsignsWithLastStopInfo(false);
        assertEquals("PD2", save(gtfsAlterationProxy, false).gtfsTripMap.get("C3a-2").tripHeadsign);
    }

    @Test
    void dissolveRouteIdsByRouteShortNameWithinEachAgency() throws Exception {
        GTFSDatasetBean dataset = new GTFSFileReaderProxy(new LatitudeLogger(), GTFSFileReaderProxyTest.GTFS).loadGTFSDataset();
        // Renaming route RX to the short name C3 makes it collide with the C3 line. The expected
        // keys show RX stays a route of its own, and its trip RX-1 keeps route RX.
        dataset.gtfsRouteMap.get("RX").routeShortName = "C3";
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(dataset, tempDir + "/out");
        gtfsAlterationProxy.dissolveRouteIdsByRouteShortName(true);

        GTFSDatasetBean gtfs = save(gtfsAlterationProxy, false);
        // The key order is asserted, so the route map is expected to keep insertion order after
        // the dissolve.
        assertEquals("[C3a, T1, RX]", gtfs.gtfsRouteMap.keySet().toString());
        assertEquals("RX", gtfs.gtfsTripMap.get("RX-1").routeId);
    }

    @Test
    void replaceStopIdStringRenamesAStopWithoutTwin() throws Exception {
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(GTFSFileReaderProxyTest.GTFS, tempDir + "/out");
        // No stop X2 exists to merge with, so X1 is renamed. Its coordinates move to the new key
        // and the stop_times references follow.
        gtfsAlterationProxy.replaceStopIdString("X1", "X2");

        GTFSDatasetBean gtfs = save(gtfsAlterationProxy, false);
        assertFalse(gtfs.gtfsStopMap.containsKey("X1"));
        assertEquals(45.753, gtfs.gtfsStopMap.get("X2").stopLat);
        // X1 was the second stop of trip C3a-1 (index 1), so that reference must now read X2.
        assertEquals("X2", gtfs.gtfsStopTimeMap.get("C3a-1").gtfsTripStopTimes.get(1).stopId);
    }

    @Test
    void addShapeFromFolderByLineAndDirection() throws Exception {
        // The file name gives line C3 and direction 1. The file is semicolon-separated, and its
        // first longitude uses a decimal comma that must read as 4.832.
        FileUtils.arrayToFile(tempDir + "/shapes/shape_C3_1.txt", List.of("shape_pt_lat;shape_pt_lon", "45.7578;4,8320", "45.7607;4.8597"));
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(GTFSFileReaderProxyTest.GTFS, tempDir + "/out");
        gtfsAlterationProxy.addShapeFromFolder(tempDir + "/shapes");

        GTFSDatasetBean gtfs = save(gtfsAlterationProxy, false);
        // Only C3 trips in direction 1 get shape sC3_1. C3b-1, in direction 0, keeps an empty
        // shape id.
        assertEquals("sC3_1", gtfs.gtfsTripMap.get("C3a-2").shapeId);
        assertEquals("", gtfs.gtfsTripMap.get("C3b-1").shapeId);
        assertEquals(4.832, gtfs.gtfsShapeMap.get("sC3_1").gtfsShapePoints.get(0).shapePtLon);
        assertEquals(2, gtfs.gtfsShapeMap.get("sC3_1").gtfsShapePoints.size());
    }

    @Test
    void addShapeFromGeoJSONByLineAndDirection() throws Exception {
        // Line C3 has two features: Aller is a three-point LineString, and Retour is a
        // MultiLineString of two parts. The expected point counts of 3 and 2 show that only the
        // first part of a MultiLineString is kept.
        FileUtils.stringToFile(tempDir + "/lignes.geojson", "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"ligne\":\"C3\",\"sens\":\"Aller\"},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[4.859,45.7605],[4.842,45.753],[4.832,45.7578]]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"ligne\":\"C3\",\"sens\":\"Retour\"},\"geometry\":{\"type\":\"MultiLineString\",\"coordinates\":[[[4.832,45.7578],[4.8597,45.7607]],[[0,0],[1,1]]]}}]}");
        List<GeoJSONFeatureBeanJTS> features = new GeoJSONReaderJTS().readGeoJSON(new File(tempDir + "/lignes.geojson"));
        GTFSDatasetBean dataset = new GTFSFileReaderProxy(new LatitudeLogger(), GTFSFileReaderProxyTest.GTFS).loadGTFSDataset();
        GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(dataset, tempDir + "/out");

        gtfsAlterationProxy.addShapeFromGeoJSON(features, "ligne", "sens");

        GTFSDatasetBean gtfs = save(gtfsAlterationProxy, false);
        // Aller maps to direction 0 and Retour to direction 1. The direction-0 trips C3a-1 and
        // C3b-1 get sC3_0, and the direction-1 trip C3a-2 gets sC3_1.
        assertEquals("sC3_0 sC3_0 sC3_1", gtfs.gtfsTripMap.get("C3a-1").shapeId + " " + gtfs.gtfsTripMap.get("C3b-1").shapeId + " " + gtfs.gtfsTripMap.get("C3a-2").shapeId);
        // RX-1 matches no feature, so it keeps the SRX_0 shape it already had in the source data.
        assertEquals("SRX_0", gtfs.gtfsTripMap.get("RX-1").shapeId);
        assertEquals(3, gtfs.gtfsShapeMap.get("sC3_0").gtfsShapePoints.size());
        // GeoJSON stores coordinates as lon,lat, so 4.8597 is the longitude of the second Retour
        // point.
        assertEquals(4.8597, gtfs.gtfsShapeMap.get("sC3_1").gtfsShapePoints.get(1).shapePtLon);
        assertEquals(2, gtfs.gtfsShapeMap.get("sC3_1").gtfsShapePoints.size());
    }
}
