/*
 * Loads a GTFS feed from a directory, or from a zip archive that is first extracted beside it,
 * into one GTFSDatasetBean. loadGTFSDataset checks that the directory exists, then calls one
 * reader per feed file. Each reader gets a parsed CSVFile from readCSVFile, walks its rows with
 * next(), copies named columns into beans, and either keys them by id in insertion-ordered maps or
 * appends them to lists. Stop times and shape points are grouped per trip or shape, then sorted
 * once all rows are read. The only state shared across calls is the directory path and the
 * optional zip path set by the constructor.
 */
package latitude.data.gtfs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import latitude.data.csv.CSVFile;
import latitude.data.gtfs.bean.GTFSAgencyBean;
import latitude.data.gtfs.bean.GTFSCalendarBean;
import latitude.data.gtfs.bean.GTFSCalendarDateBean;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSFeedInfoBean;
import latitude.data.gtfs.bean.GTFSRouteBean;
import latitude.data.gtfs.bean.GTFSShapeBean;
import latitude.data.gtfs.bean.GTFSShapePointBean;
import latitude.data.gtfs.bean.GTFSShapePointComparator;
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeComparator;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;
import latitude.utils.StringUtils;
import latitude.utils.ZipUtils;

/**
 * GTFS file reader proxy, counterpart of GTFSFileWriterProxy.
 * 
 */
public class GTFSFileReaderProxy extends LatitudeProxy {

	/**
	 * Directory that holds the feed's .txt files; every reader resolves its file against this path
	 * through readCSVFile.
	 */
	private String gtfsPath;
	/**
	 * Set only when the constructor receives a .zip path; a non-null value tells loadGTFSDataset
	 * to extract the archive before reading.
	 */
	private String zipPath = null;

	/**
	 * Constructor with complete parameters list. A path ending with ".zip" is unzipped into the same path without ".zip".
	 * 
	 */
	public GTFSFileReaderProxy(LatitudeLogger log, String gtfsPath) {

		// Replaces the default logger that LatitudeProxy's field initializer creates with the
		// caller's logger.
		this.log = log;

		// gtfsPath must be non-null, since endsWith is called on it. Example: "in/feed.zip" keeps
		// zipPath as "in/feed.zip" and sets gtfsPath to "in/feed", the folder that extraction
		// fills; replaceLast strips only the final ".zip".
		if (gtfsPath.endsWith(".zip")) {
			this.zipPath = gtfsPath;
			this.gtfsPath = StringUtils.replaceLast(gtfsPath, ".zip", "");
		} else {
			this.gtfsPath = gtfsPath;
		}
	}

	/**
	 * Load GTFS dataset
	 * 
	 * @return the dataset, optional files absent: feed infos and shapes null, calendars, calendar dates and transfers empty
	 */
	public GTFSDatasetBean loadGTFSDataset() throws LatitudeException, IOException {

		// Extraction is attempted on every call, so loading twice unzips the archive again into
		// the same folder.
		if (this.zipPath != null) {
			if (!new File(this.zipPath).exists()) {
				throw new LatitudeException("GTFS introuvable : " + this.zipPath);
			}
			ZipUtils.unzip(this.zipPath, this.gtfsPath);
		}
		// This check runs after extraction, so a zip path is validated through the folder it
		// produced; a plain path that names a file rather than a folder fails here.
		if (!new File(this.gtfsPath).isDirectory()) {
			throw new LatitudeException("GTFS introuvable : " + this.gtfsPath);
		}

		GTFSDatasetBean gtfsDatasetBean = new GTFSDatasetBean();

		// The readers do not depend on each other. A missing file gives null for feed infos and
		// shapes and an empty collection for all the others, so even an absent agency, stops or
		// trips file raises no error.
		gtfsDatasetBean.gtfsFeedInfos = this.readFeedInfos();
		gtfsDatasetBean.gtfsAgencyMap = this.readAgencies();
		gtfsDatasetBean.gtfsStopMap = this.readStops();
		gtfsDatasetBean.gtfsRouteMap = this.readRoutes();
		gtfsDatasetBean.gtfsTripMap = this.readTrips();
		gtfsDatasetBean.gtfsStopTimeMap = this.readStopTimes();
		gtfsDatasetBean.gtfsCalendarMap = this.readCalendars();
		gtfsDatasetBean.gtfsCalendarDateList = this.readCalendarDates();
		gtfsDatasetBean.gtfsShapeMap = this.readShapes();
		gtfsDatasetBean.gtfsTransferList = this.readTransfers();

		return gtfsDatasetBean;
	}

	/**
	 * Read GTFS feed information from the file "feed_info.txt"
	 * 
	 * @return null if the file is absent
	 */
	private List<GTFSFeedInfoBean> readFeedInfos() {

		// A missing file is reported as null, while a file that exists but has no rows gives an
		// empty list, so callers can tell the two cases apart.
		CSVFile csvFile = this.readCSVFile("feed_info");

		if (csvFile == null) {
			return null;
		}

		List<GTFSFeedInfoBean> gtfsFeedInfoBeans = new ArrayList<>();

		while (csvFile.next()) {
			GTFSFeedInfoBean gtfsFeedInfoBean = new GTFSFeedInfoBean();

			gtfsFeedInfoBean.feedPublisherName = csvFile.getAttrValue("feed_publisher_name");
			gtfsFeedInfoBean.feedPublisherUrl = csvFile.getAttrValue("feed_publisher_url");
			gtfsFeedInfoBean.feedLang = csvFile.getAttrValue("feed_lang");
			gtfsFeedInfoBean.feedStartDate = csvFile.getAttrValue("feed_start_date");
			gtfsFeedInfoBean.feedEndDate = csvFile.getAttrValue("feed_end_date");
			gtfsFeedInfoBean.feedVersion = csvFile.getAttrValue("feed_version");
			gtfsFeedInfoBean.feedContactEmail = csvFile.getAttrValue("feed_contact_email");
			gtfsFeedInfoBean.feedContactUrl = csvFile.getAttrValue("feed_contact_url");

			gtfsFeedInfoBeans.add(gtfsFeedInfoBean);
		}

		return gtfsFeedInfoBeans;
	}

	/**
	 * Read GTFS agencies from the file "agency.txt"
	 */
	private Map<String, GTFSAgencyBean> readAgencies() {

		Map<String, GTFSAgencyBean> gtfsAgencyBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("agency");

		// The null check makes a missing agency.txt yield an empty map instead of an exception;
		// the later map and list readers use the same pattern.
		while (csvFile != null && csvFile.next()) {
			GTFSAgencyBean gtfsAgencyBean = new GTFSAgencyBean();

			gtfsAgencyBean.agencyId = csvFile.getAttrValue("agency_id");
			gtfsAgencyBean.agencyName = csvFile.getAttrValue("agency_name");
			gtfsAgencyBean.agencyUrl = csvFile.getAttrValue("agency_url");
			gtfsAgencyBean.agencyTimezone = csvFile.getAttrValue("agency_timezone");
			gtfsAgencyBean.agencyLang = csvFile.getAttrValue("agency_lang");
			gtfsAgencyBean.agencyPhone = csvFile.getAttrValue("agency_phone");
			gtfsAgencyBean.agencyFareUrl = csvFile.getAttrValue("agency_fare_url");
			gtfsAgencyBean.agencyEmail = csvFile.getAttrValue("agency_email");

			// The LinkedHashMap is keyed by agency_id: a repeated id replaces the earlier bean but
			// keeps the position of its first occurrence, so iteration follows the order in which
			// ids first appear in the file.
			gtfsAgencyBeans.put(gtfsAgencyBean.agencyId, gtfsAgencyBean);
		}

		return gtfsAgencyBeans;
	}

	/**
	 * Read GTFS stops from the file "stops.txt"
	 */
	private Map<String, GTFSStopBean> readStops() {

		Map<String, GTFSStopBean> gtfsStopBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("stops");

		while (csvFile != null && csvFile.next()) {
			GTFSStopBean gtfsStopBean = new GTFSStopBean();

			gtfsStopBean.stopId = csvFile.getAttrValue("stop_id");
			gtfsStopBean.stopCode = csvFile.getAttrValue("stop_code");
			gtfsStopBean.stopName = csvFile.getAttrValue("stop_name");
			gtfsStopBean.stopDesc = csvFile.getAttrValue("stop_desc");
			// Numeric columns go through the typed getters of CSVFile, so how blank or malformed
			// cells are handled is decided there.
			gtfsStopBean.stopLat = csvFile.getDoubleAttrValue("stop_lat");
			gtfsStopBean.stopLon = csvFile.getDoubleAttrValue("stop_lon");
			gtfsStopBean.zoneId = csvFile.getAttrValue("zone_id");
			gtfsStopBean.stopUrl = csvFile.getAttrValue("stop_url");
			gtfsStopBean.locationType = csvFile.getIntAttrValue("location_type");
			gtfsStopBean.parentStation = csvFile.getAttrValue("parent_station");
			gtfsStopBean.stopTimezone = csvFile.getAttrValue("stop_timezone");
			gtfsStopBean.wheelchairBoarding = csvFile.getIntAttrValue("wheelchair_boarding");
			gtfsStopBean.platformCode = csvFile.getAttrValue("platform_code");

			gtfsStopBeans.put(gtfsStopBean.stopId, gtfsStopBean);
		}

		return gtfsStopBeans;
	}

	/**
	 * Read GTFS routes from the file "routes.txt"
	 */
	private Map<String, GTFSRouteBean> readRoutes() {

		Map<String, GTFSRouteBean> gtfsRouteBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("routes");

		while (csvFile != null && csvFile.next()) {
			GTFSRouteBean gtfsRouteBean = new GTFSRouteBean();

			gtfsRouteBean.routeId = csvFile.getAttrValue("route_id");
			gtfsRouteBean.agencyId = csvFile.getAttrValue("agency_id");
			gtfsRouteBean.routeShortName = csvFile.getAttrValue("route_short_name");
			gtfsRouteBean.routeLongName = csvFile.getAttrValue("route_long_name");
			gtfsRouteBean.routeDesc = csvFile.getAttrValue("route_desc");
			gtfsRouteBean.routeType = csvFile.getIntAttrValue("route_type");
			gtfsRouteBean.routeUrl = csvFile.getAttrValue("route_url");
			gtfsRouteBean.routeColor = csvFile.getAttrValue("route_color");
			gtfsRouteBean.routeTextColor = csvFile.getAttrValue("route_text_color");

			gtfsRouteBeans.put(gtfsRouteBean.routeId, gtfsRouteBean);
		}

		return gtfsRouteBeans;
	}

	/**
	 * Read GTFS trips from the file "trips.txt", with the nota column of an extended GTFS
	 */
	private Map<String, GTFSTripBean> readTrips() {

		Map<String, GTFSTripBean> gtfsTripBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("trips");

		while (csvFile != null && csvFile.next()) {
			GTFSTripBean gtfsTripBean = new GTFSTripBean();

			gtfsTripBean.routeId = csvFile.getAttrValue("route_id");
			gtfsTripBean.serviceId = csvFile.getAttrValue("service_id");
			gtfsTripBean.tripId = csvFile.getAttrValue("trip_id");
			gtfsTripBean.tripHeadsign = csvFile.getAttrValue("trip_headsign");
			gtfsTripBean.tripShortName = csvFile.getAttrValue("trip_short_name");
			gtfsTripBean.directionId = csvFile.getBoolAttrValue("direction_id");
			gtfsTripBean.blockId = csvFile.getAttrValue("block_id");
			gtfsTripBean.wheelchairAccessible = csvFile.getIntAttrValue("wheelchair_accessible");
			gtfsTripBean.shapeId = csvFile.getAttrValue("shape_id");
			// nota is not a standard GTFS column; it is read like the others and kept on the trip.
			gtfsTripBean.nota = csvFile.getAttrValue("nota");

			gtfsTripBeans.put(gtfsTripBean.tripId, gtfsTripBean);
		}

		return gtfsTripBeans;
	}

	/**
	 * Read GTFS stop times from the file "stop_times.txt", grouped by trip and sorted by stop sequence
	 */
	private Map<String, GTFSStopTimeBean> readStopTimes() {

		Map<String, GTFSStopTimeBean> gtfsStopTimeBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("stop_times");

		while (csvFile != null && csvFile.next()) {
			// Rows are grouped by trip_id, and the rows of one trip need not be next to each other
			// in the file.
			String tripId = csvFile.getAttrValue("trip_id");
			GTFSStopTimeBean gtfsStopTimeBean = gtfsStopTimeBeans.get(tripId);

			// The first row seen for a trip creates its group, so map order is the order in which
			// trips first appear. Example: rows (T1, seq 2), (T2, seq 1), (T1, seq 1) give groups
			// T1 [2, 1] and T2 [1].
			if (gtfsStopTimeBean == null) {
				gtfsStopTimeBean = new GTFSStopTimeBean();
				gtfsStopTimeBean.tripId = tripId;
				gtfsStopTimeBeans.put(tripId, gtfsStopTimeBean);
			}

			GTFSTripStopTimeBean gtfsTripStopTimeBean = new GTFSTripStopTimeBean();

			gtfsTripStopTimeBean.arrivalTime = csvFile.getAttrValue("arrival_time");
			gtfsTripStopTimeBean.departureTime = csvFile.getAttrValue("departure_time");
			gtfsTripStopTimeBean.stopId = csvFile.getAttrValue("stop_id");
			// stop_sequence is the value that the per-trip sort below orders on.
			gtfsTripStopTimeBean.stopSequence = csvFile.getIntAttrValue("stop_sequence");
			gtfsTripStopTimeBean.stopHeadsign = csvFile.getAttrValue("stop_headsign");
			gtfsTripStopTimeBean.dropOffType = csvFile.getIntAttrValue("drop_off_type");
			gtfsTripStopTimeBean.pickupType = csvFile.getIntAttrValue("pickup_type");
			gtfsTripStopTimeBean.shapeDistTraveled = csvFile.getDoubleAttrValue("shape_dist_traveled");
			gtfsTripStopTimeBean.timepoint = csvFile.getAttrValue("timepoint");

			gtfsStopTimeBean.gtfsTripStopTimes.add(gtfsTripStopTimeBean);
		}

		// Sorting waits until every row is grouped, because a later row may belong to an earlier
		// trip; in the example above, T1 becomes [1, 2].
		for (GTFSStopTimeBean gtfsStopTimeBean : gtfsStopTimeBeans.values()) {
			Collections.sort(gtfsStopTimeBean.gtfsTripStopTimes, new GTFSTripStopTimeComparator());
		}

		return gtfsStopTimeBeans;
	}

	/**
	 * Read GTFS calendars from the file "calendar.txt"
	 * 
	 * @return empty if the file is absent
	 */
	private Map<String, GTFSCalendarBean> readCalendars() {

		Map<String, GTFSCalendarBean> gtfsCalendarBeans = new LinkedHashMap<>();
		CSVFile csvFile = this.readCSVFile("calendar");

		while (csvFile != null && csvFile.next()) {
			GTFSCalendarBean gtfsCalendarBean = new GTFSCalendarBean();

			gtfsCalendarBean.serviceId = csvFile.getAttrValue("service_id");
			gtfsCalendarBean.monday = csvFile.getBoolAttrValue("monday");
			gtfsCalendarBean.tuesday = csvFile.getBoolAttrValue("tuesday");
			gtfsCalendarBean.wednesday = csvFile.getBoolAttrValue("wednesday");
			gtfsCalendarBean.thursday = csvFile.getBoolAttrValue("thursday");
			gtfsCalendarBean.friday = csvFile.getBoolAttrValue("friday");
			gtfsCalendarBean.saturday = csvFile.getBoolAttrValue("saturday");
			gtfsCalendarBean.sunday = csvFile.getBoolAttrValue("sunday");
			gtfsCalendarBean.startDate = csvFile.getAttrValue("start_date");
			gtfsCalendarBean.endDate = csvFile.getAttrValue("end_date");

			// A repeated service_id replaces the earlier calendar but keeps its original position
			// in the map.
			gtfsCalendarBeans.put(gtfsCalendarBean.serviceId, gtfsCalendarBean);
		}

		return gtfsCalendarBeans;
	}

	/**
	 * Read GTFS calendar dates from the file "calendar_dates.txt"
	 * 
	 * @return empty if the file is absent
	 */
	private List<GTFSCalendarDateBean> readCalendarDates() {

		// Calendar dates are kept in a list rather than a map because one service_id may have many
		// dates, so every row is kept, including exact duplicates.
		List<GTFSCalendarDateBean> gtfsCalendarDateBeans = new ArrayList<>();
		CSVFile csvFile = this.readCSVFile("calendar_dates");

		while (csvFile != null && csvFile.next()) {
			GTFSCalendarDateBean gtfsCalendarDateBean = new GTFSCalendarDateBean();

			gtfsCalendarDateBean.serviceId = csvFile.getAttrValue("service_id");
			gtfsCalendarDateBean.date = csvFile.getAttrValue("date");
			gtfsCalendarDateBean.exceptionType = csvFile.getIntAttrValue("exception_type");

			gtfsCalendarDateBeans.add(gtfsCalendarDateBean);
		}

		return gtfsCalendarDateBeans;
	}

	/**
	 * Read GTFS shapes from the file "shapes.txt", points sorted by sequence
	 * 
	 * @return null if the file is absent
	 */
	private Map<String, GTFSShapeBean> readShapes() {

		CSVFile csvFile = this.readCSVFile("shapes");

		// A missing shapes.txt gives null rather than an empty map, so callers must null-check
		// gtfsShapeMap before looking up a trip's shape_id.
		if (csvFile == null) {
			return null;
		}

		Map<String, GTFSShapeBean> gtfsShapeBeans = new LinkedHashMap<>();

		while (csvFile.next()) {
			String shapeId = csvFile.getAttrValue("shape_id");
			// Grouping works as for stop times: the first point of each shape_id creates its bean,
			// and later points are appended in file order.
			GTFSShapeBean gtfsShapeBean = gtfsShapeBeans.get(shapeId);

			if (gtfsShapeBean == null) {
				gtfsShapeBean = new GTFSShapeBean();
				gtfsShapeBean.shapeId = shapeId;
				gtfsShapeBeans.put(shapeId, gtfsShapeBean);
			}

			GTFSShapePointBean gtfsShapePoint = new GTFSShapePointBean();

			gtfsShapePoint.shapePtLat = csvFile.getDoubleAttrValue("shape_pt_lat");
			gtfsShapePoint.shapePtLon = csvFile.getDoubleAttrValue("shape_pt_lon");
			gtfsShapePoint.shapePtSequence = csvFile.getIntAttrValue("shape_pt_sequence");
			gtfsShapePoint.shapeDistTraveled = csvFile.getDoubleAttrValue("shape_dist_traveled");

			gtfsShapeBean.gtfsShapePoints.add(gtfsShapePoint);
		}

		// Sorting happens only after all rows are read, because the points of one shape may be
		// spread across the file.
		for (GTFSShapeBean gtfsShapeBean : gtfsShapeBeans.values()) {
			// the comparator sorts by decreasing sequence
			Collections.sort(gtfsShapeBean.gtfsShapePoints, Collections.reverseOrder(new GTFSShapePointComparator()));
		}

		return gtfsShapeBeans;
	}

	/**
	 * Read GTFS transfers from the file "transfers.txt"
	 * 
	 * @return empty if the file is absent
	 */
	private List<GTFSTransferBean> readTransfers() {

		// Transfers are kept in a list because no single column identifies a row, so repeated stop
		// pairs are all kept.
		List<GTFSTransferBean> gtfsTransferBeans = new ArrayList<>();
		CSVFile csvFile = this.readCSVFile("transfers");

		while (csvFile != null && csvFile.next()) {
			GTFSTransferBean gtfsTransferBean = new GTFSTransferBean();

			gtfsTransferBean.fromStopId = csvFile.getAttrValue("from_stop_id");
			gtfsTransferBean.toStopId = csvFile.getAttrValue("to_stop_id");
			gtfsTransferBean.transferType = csvFile.getIntAttrValue("transfer_type");
			gtfsTransferBean.minTransferTime = csvFile.getIntAttrValue("min_transfer_time");

			gtfsTransferBeans.add(gtfsTransferBean);
		}

		return gtfsTransferBeans;
	}

	/**
	 * Read a CSV file of the GTFS.
	 * 
	 * @param filename
	 * @return null if the file is absent
	 */
	private CSVFile readCSVFile(final String filename) {

		// The path is built as gtfsPath/name.txt; for example, "in/feed" and "stops" give
		// "in/feed/stops.txt".
		File file = new File(this.gtfsPath + "/" + filename + ".txt");

		// Absence is the only case reported as null, and every reader relies on this to tell a
		// missing file from an empty one.
		if (!file.exists()) {
			return null;
		}

		// read is called before the file is returned, so callers start directly with next() and
		// the attribute getters.
		CSVFile csvFile = new CSVFile(file);
		csvFile.read(false);

		return csvFile;
	}
}
