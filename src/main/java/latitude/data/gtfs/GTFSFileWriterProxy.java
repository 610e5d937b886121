/*
 * Turns an in-memory GTFS dataset into comma-separated text files in one directory, and can then
 * pack that directory into a zip archive. The constructor reads the path's suffix once and sets
 * the two fields that every writer shares: the output directory and an optional archive path.
 * writeGTFSDataset creates the directory and then calls one writer per table in a fixed order.
 * Each writer declares a fixed set of columns on a fresh CSVFile, adds one row per bean, and
 * passes it to writeCSVFile, which logs and writes "<name>.txt" into the directory. The public
 * writers can also be called on their own, but they assume the directory already exists.
 */
package latitude.data.gtfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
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
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;
import latitude.utils.StringUtils;
import latitude.utils.ZipUtils;
import lombok.SneakyThrows;

/**
 * GTFS file writer proxy.
 * 
 */
public class GTFSFileWriterProxy extends LatitudeProxy {

	/**
	 * Directory that receives every .txt file. For a constructor path ending in ".zip", this is
	 * that path without the suffix.
	 */
	private String gtfsPath;
	/**
	 * Archive target, or null when no zip should be made. writeGTFSDataset checks it only after
	 * all tables are written.
	 */
	private String zipPath = null;

	/**
	 * Constructor with complete parameters list
	 * 
	 */
	public GTFSFileWriterProxy(LatitudeLogger log, String gtfsPath) {

		// log is inherited from LatitudeProxy and is used by writeCSVFile for one progress message
		// per table.
		this.log = log;

		// The suffix test is case-sensitive, so "feed.ZIP" is treated as a plain directory name
		// and no archive is produced. A null path throws NullPointerException here.
		if (gtfsPath.endsWith(".zip")) {
			this.zipPath = gtfsPath;
			// endsWith has already confirmed the suffix, so the trailing ".zip" is the one
			// removed: "out/feed.zip" gives the directory "out/feed" and the archive
			// "out/feed.zip".
			this.gtfsPath = StringUtils.replaceLast(gtfsPath, ".zip", "");
		} else {
			this.gtfsPath = gtfsPath;
		}
	}

	/**
	 * Save GTFS dataset
	 * 
	 * @param gtfsDatasetBean
	 * @param extended
	 */
	@SneakyThrows
	public void writeGTFSDataset(GTFSDatasetBean gtfsDatasetBean, boolean extended) throws FileNotFoundException,
			UnsupportedEncodingException, LatitudeException {

		// Creates the directory and any missing parents before any writer opens a file inside it.
		// The boolean result is ignored, so an existing directory is not treated as an error.
		new File(this.gtfsPath).mkdirs();

		// Each writer skips its table when its collection is null, so a dataset without transfers
		// produces no transfers.txt. The writers share only the directory, so this order fixes
		// just the order of files and log lines.
		this.writeFeedInfos(gtfsDatasetBean.gtfsFeedInfos);
		this.writeAgencies(gtfsDatasetBean.gtfsAgencyMap);
		this.writeStops(gtfsDatasetBean.gtfsStopMap);
		this.writeRoutes(gtfsDatasetBean.gtfsRouteMap);
		// extended reaches only the trips writer, which is the only table here with an optional
		// extra column.
		this.writeTrips(gtfsDatasetBean.gtfsTripMap, extended);
		this.writeStopTimes(gtfsDatasetBean.gtfsStopTimeMap);
		this.writeCalendars(gtfsDatasetBean.gtfsCalendarMap);
		this.writeCalendarDates(gtfsDatasetBean.gtfsCalendarDateList);
		this.writeShapes(gtfsDatasetBean.gtfsShapeMap);
		this.writeTransfers(gtfsDatasetBean.gtfsTransferList);

		// Zipping runs after every writer so that the archive picks up all files written above.
		if (this.zipPath != null) {
			ZipUtils.zip(this.gtfsPath, this.zipPath);
		}
	}

	/**
	 * Write GTFS feed information into the file "feed_info.txt"
	 * 
	 * @param gtfsFeedInfoBeans
	 */
	public void writeFeedInfos(final List<GTFSFeedInfoBean> gtfsFeedInfoBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		// A null list skips the table and writes no file. An empty list still reaches
		// writeCSVFile, with zero rows.
		if (gtfsFeedInfoBeans != null) {

			// Columns are declared before any row exists, so each setter below can address its
			// value by column name.
			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("feed_publisher_name");
			csvFile.addColumn("feed_publisher_url");
			csvFile.addColumn("feed_lang");
			csvFile.addColumn("feed_start_date");
			csvFile.addColumn("feed_end_date");
			csvFile.addColumn("feed_version");
			csvFile.addColumn("feed_contact_email");
			csvFile.addColumn("feed_contact_url");

			for (GTFSFeedInfoBean gtfsFeedInfoBean : gtfsFeedInfoBeans) {

				// addLine opens a new row, and the setters that follow fill it. This is why
				// addLine comes first in every loop body.
				csvFile.addLine();

				csvFile.setAttrValue("feed_publisher_name", gtfsFeedInfoBean.feedPublisherName);
				csvFile.setAttrValue("feed_publisher_url", gtfsFeedInfoBean.feedPublisherUrl);
				csvFile.setAttrValue("feed_lang", gtfsFeedInfoBean.feedLang);
				csvFile.setAttrValue("feed_start_date", gtfsFeedInfoBean.feedStartDate);
				csvFile.setAttrValue("feed_end_date", gtfsFeedInfoBean.feedEndDate);
				csvFile.setAttrValue("feed_version", gtfsFeedInfoBean.feedVersion);
				csvFile.setAttrValue("feed_contact_email", gtfsFeedInfoBean.feedContactEmail);
				csvFile.setAttrValue("feed_contact_url", gtfsFeedInfoBean.feedContactUrl);
			}

			// Only the base name is passed; writeCSVFile appends ".txt" and the directory.
			this.writeCSVFile("feed_info", csvFile);
		}
	}

	/**
	 * Write GTFS agencies into the file "agency.txt"
	 * 
	 * @param gtfsAgencyBeans
	 */
	public void writeAgencies(final Map<String, GTFSAgencyBean> gtfsAgencyBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsAgencyBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("agency_id");
			csvFile.addColumn("agency_name");
			csvFile.addColumn("agency_url");
			csvFile.addColumn("agency_timezone");
			csvFile.addColumn("agency_lang");
			csvFile.addColumn("agency_phone");
			csvFile.addColumn("agency_fare_url");
			csvFile.addColumn("agency_email");

			// Rows follow the map's iteration order. Only the values are written, so agency_id
			// comes from the bean, not from the map key.
			for (Map.Entry<String, GTFSAgencyBean> current : gtfsAgencyBeans.entrySet()) {

				csvFile.addLine();

				GTFSAgencyBean gtfsAgencyBean = current.getValue();

				csvFile.setAttrValue("agency_id", gtfsAgencyBean.agencyId);
				csvFile.setAttrValue("agency_name", gtfsAgencyBean.agencyName);
				csvFile.setAttrValue("agency_url", gtfsAgencyBean.agencyUrl);
				csvFile.setAttrValue("agency_timezone", gtfsAgencyBean.agencyTimezone);
				csvFile.setAttrValue("agency_lang", gtfsAgencyBean.agencyLang);
				csvFile.setAttrValue("agency_phone", gtfsAgencyBean.agencyPhone);
				csvFile.setAttrValue("agency_fare_url", gtfsAgencyBean.agencyFareUrl);
				csvFile.setAttrValue("agency_email", gtfsAgencyBean.agencyEmail);
			}

			this.writeCSVFile("agency", csvFile);
		}
	}

	/**
	 * Write GTFS stops into the file "stops.txt"
	 * 
	 * @param gtfsStopBeans
	 */
	public void writeStops(final Map<String, GTFSStopBean> gtfsStopBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsStopBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("stop_id");
			csvFile.addColumn("stop_code");
			csvFile.addColumn("stop_name");
			csvFile.addColumn("stop_desc");
			csvFile.addColumn("stop_lat");
			csvFile.addColumn("stop_lon");
			csvFile.addColumn("zone_id");
			csvFile.addColumn("stop_url");
			csvFile.addColumn("location_type");
			csvFile.addColumn("parent_station");
			csvFile.addColumn("stop_timezone");
			csvFile.addColumn("wheelchair_boarding");
			csvFile.addColumn("platform_code");

			for (Map.Entry<String, GTFSStopBean> current : gtfsStopBeans.entrySet()) {

				csvFile.addLine();

				GTFSStopBean gtfsStopBean = current.getValue();

				csvFile.setAttrValue("stop_id", gtfsStopBean.stopId);
				csvFile.setAttrValue("stop_code", gtfsStopBean.stopCode);
				csvFile.setAttrValue("stop_name", gtfsStopBean.stopName);
				csvFile.setAttrValue("stop_desc", gtfsStopBean.stopDesc);
				// Coordinates go through the double setter, and location_type and
				// wheelchair_boarding through the int setter. Their text form is therefore decided
				// by CSVFile, not by the bean.
				csvFile.setDoubleAttrValue("stop_lat", gtfsStopBean.stopLat);
				csvFile.setDoubleAttrValue("stop_lon", gtfsStopBean.stopLon);
				csvFile.setAttrValue("zone_id", gtfsStopBean.zoneId);
				csvFile.setAttrValue("stop_url", gtfsStopBean.stopUrl);
				csvFile.setIntAttrValue("location_type", gtfsStopBean.locationType);
				csvFile.setAttrValue("parent_station", gtfsStopBean.parentStation);
				csvFile.setAttrValue("stop_timezone", gtfsStopBean.stopTimezone);
				csvFile.setIntAttrValue("wheelchair_boarding", gtfsStopBean.wheelchairBoarding);
				csvFile.setAttrValue("platform_code", gtfsStopBean.platformCode);
			}

			this.writeCSVFile("stops", csvFile);
		}
	}

	/**
	 * Write GTFS routes into the file "routes.txt"
	 * 
	 * @param gtfsRouteBeans
	 */
	public void writeRoutes(final Map<String, GTFSRouteBean> gtfsRouteBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsRouteBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("route_id");
			csvFile.addColumn("agency_id");
			csvFile.addColumn("route_short_name");
			csvFile.addColumn("route_long_name");
			csvFile.addColumn("route_desc");
			csvFile.addColumn("route_type");
			csvFile.addColumn("route_url");
			csvFile.addColumn("route_color");
			csvFile.addColumn("route_text_color");

			for (Map.Entry<String, GTFSRouteBean> current : gtfsRouteBeans.entrySet()) {

				csvFile.addLine();

				GTFSRouteBean gtfsRouteBean = current.getValue();

				csvFile.setAttrValue("route_id", gtfsRouteBean.routeId);
				csvFile.setAttrValue("agency_id", gtfsRouteBean.agencyId);
				csvFile.setAttrValue("route_short_name", gtfsRouteBean.routeShortName);
				csvFile.setAttrValue("route_long_name", gtfsRouteBean.routeLongName);
				csvFile.setAttrValue("route_desc", gtfsRouteBean.routeDesc);
				// route_type is the only column in this table written with the int setter; the
				// others are strings.
				csvFile.setIntAttrValue("route_type", gtfsRouteBean.routeType);
				csvFile.setAttrValue("route_url", gtfsRouteBean.routeUrl);
				csvFile.setAttrValue("route_color", gtfsRouteBean.routeColor);
				csvFile.setAttrValue("route_text_color", gtfsRouteBean.routeTextColor);
			}

			this.writeCSVFile("routes", csvFile);
		}
	}

	/**
	 * Write GTFS trips into the file "trips.txt"
	 * 
	 * @param gtfsTripBeans
	 * @param extended
	 */
	public void writeTrips(
			final Map<String, GTFSTripBean> gtfsTripBeans, final boolean extended
			 )
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsTripBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("route_id");
			csvFile.addColumn("service_id");
			csvFile.addColumn("trip_id");
			csvFile.addColumn("trip_headsign");
			csvFile.addColumn("trip_short_name");
			csvFile.addColumn("direction_id");
			csvFile.addColumn("block_id");
			csvFile.addColumn("wheelchair_accessible");
			csvFile.addColumn("shape_id");

			//If it's an extended GTFS file
			if (extended) {
				// The extra column is added only for extended output. The matching value below is
				// guarded by the same flag, so the header and every row have the same columns.
				// With extended false, every trip's nota field is ignored.
				csvFile.addColumn("nota");
			}

			for (Map.Entry<String, GTFSTripBean> current : gtfsTripBeans.entrySet()) {

				csvFile.addLine();

				GTFSTripBean gtfsTripBean = current.getValue();

				csvFile.setAttrValue("route_id", gtfsTripBean.routeId);
				csvFile.setAttrValue("service_id", gtfsTripBean.serviceId);
				csvFile.setAttrValue("trip_id", gtfsTripBean.tripId);
				csvFile.setAttrValue("trip_headsign", gtfsTripBean.tripHeadsign);
				csvFile.setAttrValue("trip_short_name", gtfsTripBean.tripShortName);
				// direction_id goes through the boolean setter, so its written form depends on
				// CSVFile rather than on a string in the bean.
				csvFile.setBoolAttrValue("direction_id", gtfsTripBean.directionId);
				csvFile.setAttrValue("block_id", gtfsTripBean.blockId);
				csvFile.setIntAttrValue("wheelchair_accessible", gtfsTripBean.wheelchairAccessible);
				csvFile.setAttrValue("shape_id", gtfsTripBean.shapeId);

				//If it's an extended GTFS file
				if (extended) {
					csvFile.setAttrValue("nota", gtfsTripBean.nota);
				}

			}

			this.writeCSVFile("trips", csvFile);
		}
	}

	/**
	 * Write GTFS stop times into the file "stop_times.txt"
	 * 
	 * @param gtfsStopTimeBeans
	 */
	public void writeStopTimes(
			final Map<String, GTFSStopTimeBean> gtfsStopTimeBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsStopTimeBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("trip_id");
			csvFile.addColumn("arrival_time");
			csvFile.addColumn("departure_time");
			csvFile.addColumn("stop_id");
			csvFile.addColumn("stop_sequence");
			csvFile.addColumn("stop_headsign");
			csvFile.addColumn("drop_off_type");
			csvFile.addColumn("pickup_type");
			csvFile.addColumn("shape_dist_traveled");
			csvFile.addColumn("timepoint");

			// Each map value groups the stop times of one trip. The outer bean supplies trip_id,
			// and the inner loop emits one row per stop time, so two beans holding 3 and 4 stop
			// times give 7 rows. A bean whose gtfsTripStopTimes is null throws
			// NullPointerException at the inner loop.
			for (Map.Entry<String, GTFSStopTimeBean> entry : gtfsStopTimeBeans.entrySet()) {
				GTFSStopTimeBean gtfsStopTimeBean = entry.getValue();

				for (GTFSTripStopTimeBean gtfsTripStopTimeBean : gtfsStopTimeBean.gtfsTripStopTimes) {
					csvFile.addLine();

					// trip_id is taken from the enclosing bean, not from each stop time, so all
					// rows of one group share it.
					csvFile.setAttrValue("trip_id", gtfsStopTimeBean.tripId);
					csvFile.setAttrValue("arrival_time", gtfsTripStopTimeBean.arrivalTime);
					csvFile.setAttrValue("departure_time", gtfsTripStopTimeBean.departureTime);
					csvFile.setAttrValue("stop_id", gtfsTripStopTimeBean.stopId);
					csvFile.setIntAttrValue("stop_sequence", gtfsTripStopTimeBean.stopSequence);
					csvFile.setAttrValue("stop_headsign", gtfsTripStopTimeBean.stopHeadsign);
					csvFile.setIntAttrValue("drop_off_type", gtfsTripStopTimeBean.dropOffType);
					csvFile.setIntAttrValue("pickup_type", gtfsTripStopTimeBean.pickupType);
					// Both shape_dist_traveled here and stop_sequence above go through numeric
					// setters, so their formatting matches the shapes table written later.
					csvFile.setDoubleAttrValue("shape_dist_traveled", gtfsTripStopTimeBean.shapeDistTraveled);
					csvFile.setAttrValue("timepoint", gtfsTripStopTimeBean.timepoint);
				}
			}

			this.writeCSVFile("stop_times", csvFile);
		}
	}

	/**
	 * Write GTFS calendars into the file "calendar.txt"
	 * 
	 * @param gtfsCalendarBeans
	 */
	public void writeCalendars(
			final Map<String, GTFSCalendarBean> gtfsCalendarBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsCalendarBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("service_id");
			csvFile.addColumn("monday");
			csvFile.addColumn("tuesday");
			csvFile.addColumn("wednesday");
			csvFile.addColumn("thursday");
			csvFile.addColumn("friday");
			csvFile.addColumn("saturday");
			csvFile.addColumn("sunday");
			csvFile.addColumn("start_date");
			csvFile.addColumn("end_date");

			for (Map.Entry<String, GTFSCalendarBean> current : gtfsCalendarBeans.entrySet()) {
				GTFSCalendarBean gtfsCalendarBean = current.getValue();

				// Unlike the agency, stop, route and trip writers, calendar entries that are null
				// or lack a service_id are dropped without notice. The row count can therefore be
				// lower than the map size.
				if (gtfsCalendarBean != null && gtfsCalendarBean.serviceId != null) {
					csvFile.addLine();

					csvFile.setAttrValue("service_id", gtfsCalendarBean.serviceId);
					csvFile.setBoolAttrValue("monday", gtfsCalendarBean.monday);
					csvFile.setBoolAttrValue("tuesday", gtfsCalendarBean.tuesday);
					csvFile.setBoolAttrValue("wednesday", gtfsCalendarBean.wednesday);
					csvFile.setBoolAttrValue("thursday", gtfsCalendarBean.thursday);
					csvFile.setBoolAttrValue("friday", gtfsCalendarBean.friday);
					csvFile.setBoolAttrValue("saturday", gtfsCalendarBean.saturday);
					csvFile.setBoolAttrValue("sunday", gtfsCalendarBean.sunday);
					csvFile.setAttrValue("start_date", gtfsCalendarBean.startDate);
					csvFile.setAttrValue("end_date", gtfsCalendarBean.endDate);
				}
			}

			this.writeCSVFile("calendar", csvFile);
		}
	}

	/**
	 * Write GTFS calendar dates into the file "calendar_dates.txt"
	 * 
	 * @param gtfsCalendarDateBeans
	 */
	public void writeCalendarDates(
			final List<GTFSCalendarDateBean> gtfsCalendarDateBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsCalendarDateBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("service_id");
			csvFile.addColumn("date");
			csvFile.addColumn("exception_type");

			for (GTFSCalendarDateBean gtfsCalendarDateBean : gtfsCalendarDateBeans) {
				// Same filter as the calendars: null entries and entries without a service_id
				// produce no row.
				if (gtfsCalendarDateBean != null && gtfsCalendarDateBean.serviceId != null) {
					csvFile.addLine();

					csvFile.setAttrValue("service_id", gtfsCalendarDateBean.serviceId);
					csvFile.setAttrValue("date", gtfsCalendarDateBean.date);
					// exception_type is written through the int setter; service_id and date are
					// written as given.
					csvFile.setIntAttrValue("exception_type", gtfsCalendarDateBean.exceptionType);
				}
			}

			this.writeCSVFile("calendar_dates", csvFile);
		}
	}

	/**
	 * Write GTFS shapes into the file "shapes.txt"
	 * 
	 * @param gtfsShapeBeans
	 */
	public void writeShapes(final Map<String, GTFSShapeBean> gtfsShapeBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsShapeBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("shape_id");
			csvFile.addColumn("shape_pt_lat");
			csvFile.addColumn("shape_pt_lon");
			csvFile.addColumn("shape_pt_sequence");
			csvFile.addColumn("shape_dist_traveled");

			for (Map.Entry<String, GTFSShapeBean> current : gtfsShapeBeans.entrySet()) {
				GTFSShapeBean gtfsShapeBean = current.getValue();

				// Shapes are flattened like stop times, one row per point, each repeating the
				// parent's shapeId. A shape with 5 points yields 5 rows with one shape_id. Rows
				// follow the list order, not shapePtSequence. A null point list throws
				// NullPointerException.
				for (GTFSShapePointBean gtfsShapePoint : gtfsShapeBean.gtfsShapePoints) {
					csvFile.addLine();

					csvFile.setAttrValue("shape_id", gtfsShapeBean.shapeId);
					csvFile.setDoubleAttrValue("shape_pt_lat", gtfsShapePoint.shapePtLat);
					csvFile.setDoubleAttrValue("shape_pt_lon", gtfsShapePoint.shapePtLon);
					csvFile.setIntAttrValue("shape_pt_sequence", gtfsShapePoint.shapePtSequence);
					csvFile.setDoubleAttrValue("shape_dist_traveled", gtfsShapePoint.shapeDistTraveled);
				}
			}

			this.writeCSVFile("shapes", csvFile);
		}
	}

	/**
	 * Write GTFS tranfers into the file "transfers.txt"
	 * 
	 * @param gtfsTransferBeans
	 */
	public void writeTransfers(final List<GTFSTransferBean> gtfsTransferBeans)
			throws FileNotFoundException, UnsupportedEncodingException {

		if (gtfsTransferBeans != null) {

			CSVFile csvFile = new CSVFile();
			csvFile.addColumn("from_stop_id");
			csvFile.addColumn("to_stop_id");
			csvFile.addColumn("transfer_type");
			csvFile.addColumn("min_transfer_time");

			// There is no null filter in this loop, so a null element throws NullPointerException
			// when its fields are read.
			for (GTFSTransferBean gtfsTransferBean : gtfsTransferBeans) {
				csvFile.addLine();

				csvFile.setAttrValue("from_stop_id", gtfsTransferBean.fromStopId);
				csvFile.setAttrValue("to_stop_id", gtfsTransferBean.toStopId);
				// transfer_type and min_transfer_time both go through the int setter; the two stop
				// ids are written as strings.
				csvFile.setIntAttrValue("transfer_type", gtfsTransferBean.transferType);
				csvFile.setIntAttrValue("min_transfer_time", gtfsTransferBean.minTransferTime);
			}

			this.writeCSVFile("transfers", csvFile);
		}
	}

	/**
	 * Write a CSV file.
	 * 
	 * @param filename
	 * @param csvFile
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 */
	private void writeCSVFile(final String filename, CSVFile csvFile) throws FileNotFoundException,
			UnsupportedEncodingException {

		// Logs the table's file name and csvFile.size() before writing, one message per call.
		log.info("\ud83d\udcbe  " + filename + ".txt\t" + csvFile.size() + " entr\u00e9es");
		// The separator is set on every call because each writer builds a new CSVFile. Comma is
		// the delimiter that GTFS text files use.
		csvFile.setSeparator(CSVFile.SEPARATOR_COMMA);
		// The target is gtfsPath, "/", the table name and ".txt"; for example, "out/feed" and
		// "stops" give "out/feed/stops.txt".
		csvFile.write(this.gtfsPath + "/" + filename + ".txt");
	}
}
