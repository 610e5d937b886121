/*
 * Runs AlterateGTFSTer on a temporary copy of the test GTFS with a stop-name CSV, then reads back
 * the GTFS it writes into the LATITUDE subfolder of that copy and checks stop names, the merge of
 * a car stop into a train stop, and the trips header.
 */
package latitude.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.data.gtfs.GTFSFileReaderProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class AlterateGTFSTerTest {

    @TempDir
    File tempDir;

    @Test
    void renamesStopsAndMergesCarStopsIntoTrainStops() throws Exception {
        // Only the .txt files are copied, so the shared test resources are never written to.
        FileUtils.copyFolderContent(AlterateTest.GTFS, "txt", tempDir.getPath());

        AlterateGTFSTer.main(new String[] { tempDir.getPath(), "src/test/resources/stop-names.csv" });

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/LATITUDE").loadGTFSDataset();
        assertEquals("Place Bellecour", gtfs.gtfsStopMap.get("BEL").stopName);
        assertEquals("Lyon Perrache", gtfs.gtfsStopMap.get("TrainPER").stopName);
        assertEquals("Part-Dieu", gtfs.gtfsStopMap.get("PD").stopName);
        assertEquals("Aéroport Saint-Exupéry", gtfs.gtfsStopMap.get("AER").stopName);
        // CarPER is gone, and trip C3b-1, whose last stop it was, now ends at TrainPER instead.
        assertFalse(gtfs.gtfsStopMap.containsKey("CarPER"));
        assertEquals("TrainPER", gtfs.gtfsStopTimeMap.get("C3b-1").last().stopId);
        // The greedy ".*," strips the header line up to its last comma, leaving only the last
        // column name, which must be nota.
        assertEquals("nota", FileUtils.fileToStringArray(new File(tempDir + "/LATITUDE/trips.txt")).get(0).replaceAll(".*,", ""));
    }
}
