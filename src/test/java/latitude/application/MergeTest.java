/*
 * Tests Merge, which joins a primary GTFS and a secondary one into one output folder, with an
 * optional last argument deciding whether ids found in both are dissolved. Most tests go through
 * merge, which runs the program on the two test datasets, reads the result back and checks with
 * assertReferencesResolve that every id a row refers to exists in the merged data. exceptions
 * flattens calendar dates into service@date strings so whole sets can be compared regardless of
 * order.
 */
package latitude.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import latitude.data.gtfs.GTFSFileReaderProxy;
import latitude.data.gtfs.bean.GTFSCalendarDateBean;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSRouteBean;
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.framework.LatitudeLogger;
import latitude.utils.FileUtils;

class MergeTest {

    @TempDir
    File tempDir;

    GTFSDatasetBean merge(String... dissolveCommonIds) throws Exception {
        // Argument order is primary, secondary, output; the first dataset wins where both define
        // the same id.
        List<String> args = new ArrayList<>(List.of(AlterateTest.GTFS, "src/test/resources/gtfs2", tempDir + "/merged"));
        args.addAll(List.of(dissolveCommonIds));
        Merge.main(args.toArray(new String[0]));
        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/merged").loadGTFSDataset();
        assertReferencesResolve(gtfs);
        return gtfs;
    }

    /**
     * An empty parentStation or shapeId counts as no reference; any other id without a target
     * fails, with that id as the message.
     */
    static void assertReferencesResolve(GTFSDatasetBean gtfs) {
        for (GTFSRouteBean route : gtfs.gtfsRouteMap.values()) {
            assertTrue(gtfs.gtfsAgencyMap.containsKey(route.agencyId), route.agencyId);
        }
        for (GTFSStopBean stop : gtfs.gtfsStopMap.values()) {
            assertTrue(stop.parentStation.isEmpty() || gtfs.gtfsStopMap.containsKey(stop.parentStation), stop.parentStation);
        }
        for (GTFSTripBean trip : gtfs.gtfsTripMap.values()) {
            assertTrue(gtfs.gtfsRouteMap.containsKey(trip.routeId), trip.routeId);
            assertTrue(gtfs.gtfsCalendarMap.containsKey(trip.serviceId), trip.serviceId);
            assertTrue(trip.shapeId.isEmpty() || gtfs.gtfsShapeMap.containsKey(trip.shapeId), trip.shapeId);
        }
        for (GTFSStopTimeBean stopTime : gtfs.gtfsStopTimeMap.values()) {
            assertTrue(gtfs.gtfsTripMap.containsKey(stopTime.tripId), stopTime.tripId);
            for (GTFSTripStopTimeBean tripStopTime : stopTime.gtfsTripStopTimes) {
                assertTrue(gtfs.gtfsStopMap.containsKey(tripStopTime.stopId), tripStopTime.stopId);
            }
        }
        for (GTFSCalendarDateBean calendarDate : gtfs.gtfsCalendarDateList) {
            assertTrue(gtfs.gtfsCalendarMap.containsKey(calendarDate.serviceId), calendarDate.serviceId);
        }
        for (GTFSTransferBean transfer : gtfs.gtfsTransferList) {
            assertTrue(gtfs.gtfsStopMap.containsKey(transfer.fromStopId) && gtfs.gtfsStopMap.containsKey(transfer.toStopId));
        }
    }

    static Set<String> exceptions(GTFSDatasetBean gtfs) {
        // A calendar date of service SEM on 20991225 gives "SEM@20991225"; identical rows collapse
        // into one entry.
        return gtfs.gtfsCalendarDateList.stream().map(c -> c.serviceId + "@" + c.date).collect(Collectors.toSet());
    }

    @Test
    void dissolvesCommonIdsByDefault() throws Exception {
        GTFSDatasetBean gtfs = merge();
        // By default ids present in both collapse, so TCL appears once among three agencies, and
        // the totals are 10 stops, 5 routes and 8 trips.
        assertEquals("[TCL, RX, SNCF]", gtfs.gtfsAgencyMap.keySet().toString());
        assertEquals(10, gtfs.gtfsStopMap.size());
        assertEquals(5, gtfs.gtfsRouteMap.size());
        assertEquals(8, gtfs.gtfsTripMap.size());
        // the primary's trip, service and shape win
        assertEquals("BEL", gtfs.gtfsStopTimeMap.get("C3a-1").last().stopId);
        // Shape SC3_0 keeps the primary's three points.
        assertEquals(3, gtfs.gtfsShapeMap.get("SC3_0").gtfsShapePoints.size());
        // Of the SEM exceptions only the primary's survives, beside OLD and the secondary's own
        // SNCFSEM.
        assertEquals(Set.of("SEM@20991225", "OLD@20200701", "SNCFSEM@20991111"), exceptions(gtfs));
        assertEquals(1, gtfs.gtfsTransferList.size());
    }

    @Test
    void keepsTheMasterServiceOfCalendarDatesOnly() throws Exception {
        String master = tempDir + "/master";
        new File(master).mkdirs();
        FileUtils.copyFolderContent("src/test/resources/gtfs2", "txt", master);
        // The master is a copy of gtfs2 whose calendar.txt lists only SNCFSEM, so SEM remains
        // named only in its calendar_dates.
        FileUtils.arrayToFile(master + "/calendar.txt", List.of("service_id,monday,tuesday,wednesday,thursday,friday,saturday,sunday,start_date,end_date", "SNCFSEM,1,1,1,1,1,0,0,20200101,20991231"));
        // Here the master comes first and the usual test GTFS second.
        Merge.main(new String[] { master, AlterateTest.GTFS, tempDir + "/merged" });

        GTFSDatasetBean gtfs = new GTFSFileReaderProxy(new LatitudeLogger(), tempDir + "/merged").loadGTFSDataset();
        // Calendars are SNCFSEM from the master, then OLD and WE from the second dataset; SEM
        // keeps the master's exception on 20991226 while the second dataset's SEM exception is
        // dropped.
        assertEquals("[SNCFSEM, OLD, WE]", gtfs.gtfsCalendarMap.keySet().toString());
        assertEquals(Set.of("SEM@20991226", "SNCFSEM@20991111", "OLD@20200701"), exceptions(gtfs));
    }

    @Test
    void keepsBothWhenNotDissolving() throws Exception {
        // With false, clashing ids of the secondary get the suffix sec and every reference to them
        // is rewritten: stop PD3's parent, route C3asec's agency, and trip C3a-1sec's route,
        // service and shape.
        GTFSDatasetBean gtfs = merge("false");
        assertEquals("[TCL, RX, TCLsec, SNCF]", gtfs.gtfsAgencyMap.keySet().toString());
        assertEquals(12, gtfs.gtfsStopMap.size());
        assertEquals("PDsec", gtfs.gtfsStopMap.get("PD3").parentStation);
        assertEquals("TCLsec", gtfs.gtfsRouteMap.get("C3asec").agencyId);
        GTFSTripBean trip = gtfs.gtfsTripMap.get("C3a-1sec");
        assertEquals("C3asec SEMsec SC3_0sec", trip.routeId + " " + trip.serviceId + " " + trip.shapeId);
        // Ids found only in the secondary, such as trip TER-1 and shape STER, keep their names.
        assertEquals("STER", gtfs.gtfsTripMap.get("TER-1").shapeId);
        assertEquals("PD1sec", gtfs.gtfsStopTimeMap.get("C3a-1sec").first().stopId);
        assertEquals("BEL", gtfs.gtfsStopTimeMap.get("C3a-1").last().stopId);
        assertEquals(Set.of("SEM@20991225", "OLD@20200701", "SEMsec@20991226", "SNCFSEM@20991111"), exceptions(gtfs));
        // The secondary's transfer now starts at the renamed PD1sec while PD3, unique to the
        // secondary, keeps its id.
        assertEquals("PD1sec>PD3", gtfs.gtfsTransferList.get(0).fromStopId + ">" + gtfs.gtfsTransferList.get(0).toStopId);
    }
}
