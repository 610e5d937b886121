/*
 * Checks loading a GTFS feed from a zip or a folder. A zip is extracted next to itself into a
 * folder named after it, and each file's rows land in the dataset's maps and lists. Other tests
 * cover a quoted header with a stop_url write-read round trip, the absence of optional files, and
 * the error raised for a path that does not exist.
 */
package latitude.data.gtfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;
import latitude.utils.ZipUtils;

class GTFSFileReaderProxyTest {

    /**
     * Folder of GTFS text files shared with GTFSAlterationProxyTest.
     */
    static final String GTFS = "src/test/resources/gtfs";

    @TempDir
    File tempDir;

    @Test
    void readsZipInOrder() throws Exception {
        String zipPath = tempDir + "/gtfs.zip";
        ZipUtils.zip(GTFS, zipPath);

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), zipPath).loadGTFSDataset();

        // Loading a zip leaves its extracted files in a folder beside the archive, named after it.
        assertTrue(new File(tempDir + "/gtfs/stops.txt").exists());
        // The agency keys are expected in insertion order.
        assertEquals("[TCL, RX]", gtfs.gtfsAgencyMap.keySet().toString());
        assertEquals("Bellecour, place", gtfs.gtfsStopMap.get("BEL").stopName);
        assertEquals("PD", gtfs.gtfsStopMap.get("PD1").parentStation);
        assertTrue(gtfs.gtfsTripMap.get("C3a-2").directionId);
        // Stop times and shape points are both expected in sequence order.
        assertEquals("[PD1, X1, BEL]", gtfs.gtfsStopTimeMap.get("C3a-1").gtfsTripStopTimes.stream().map(s -> s.stopId).toList().toString());
        assertEquals("[1, 2, 3]", gtfs.gtfsShapeMap.get("SC3_0").gtfsShapePoints.stream().map(p -> p.shapePtSequence).toList().toString());
        assertEquals(4.842, gtfs.gtfsShapeMap.get("SC3_0").gtfsShapePoints.get(1).shapePtLon);
        assertTrue(gtfs.gtfsCalendarMap.get("SEM").friday);
        assertEquals("20201231", gtfs.gtfsCalendarMap.get("OLD").endDate);
        assertEquals(2, gtfs.gtfsCalendarDateList.get(0).exceptionType);
        // A line name that matches no route yields the UNKNOWN_AGENCY placeholder rather than
        // null.
        assertEquals("UNKNOWN_AGENCY", gtfs.getAgencyNameByLineName("C9"));
    }

    @Test
    void quotedHeaderReadAndStopUrlWritten() throws Exception {
        // The header names and all values are quoted, and the stop name holds a comma.
        FileUtils.arrayToFile(tempDir + "/in/stops.txt", List.of("\"stop_id\",\"stop_name\",\"stop_url\"", "\"BEL\",\"Bellecour, place\",\"https://bel.example\""));
        GTFSDatasetBean dataset = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/in").loadGTFSDataset();
        // Writing and then reading again checks that stop_url is written out, not only read.
        new GTFSFileWriterProxy(new LatitudeLogger(), tempDir + "/out").writeGTFSDataset(dataset, false);

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/out").loadGTFSDataset();
        assertEquals("Bellecour, place", gtfs.gtfsStopMap.get("BEL").stopName);
        assertEquals("https://bel.example", gtfs.gtfsStopMap.get("BEL").stopUrl);
    }

    @Test
    void optionalFilesAbsent() throws Exception {
        for (String file : new String[] { "agency", "stops", "routes", "trips", "stop_times" }) {
            // Only these five files exist, so feed info, shapes, calendar, calendar dates and
            // transfers are absent.
            FileUtils.copy(new File(GTFS + "/" + file + ".txt"), new File(tempDir + "/" + file + ".txt"));
        }

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir.getPath()).loadGTFSDataset();

        // Absent feed info and shapes leave their fields null, while calendars, calendar dates and
        // transfers come back as empty collections.
        assertNull(gtfs.gtfsFeedInfos);
        assertNull(gtfs.gtfsShapeMap);
        assertTrue(gtfs.gtfsCalendarMap.isEmpty());
        assertTrue(gtfs.gtfsCalendarDateList.isEmpty());
        assertTrue(gtfs.gtfsTransferList.isEmpty());
    }

    @Test
    void missingPathIsNamed() {
        String path = tempDir + "/missing.zip";
        LatitudeException e = assertThrows(LatitudeException.class, () -> new GTFSFileReaderProxy(new LatitudeLogger(), path).loadGTFSDataset());
        // The exception message must name the missing path.
        assertTrue(e.getMessage().contains(path));
    }
}
