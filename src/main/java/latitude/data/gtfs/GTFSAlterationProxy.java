/*
 * Edits a GTFS dataset held in memory and writes it back out. The dataset is either read eagerly
 * from an input path or handed in already loaded. Each public method changes that one shared
 * `GTFSDatasetBean` in place: merging routes, renaming stops, filtering by agency, route or area,
 * adding shapes, transfers and colours, and trimming calendars. Changes build on each other, so
 * the order of calls decides the result. `saveOutputGTFS` writes whatever state exists when it is
 * called, so it normally comes last.
 */
package latitude.data.gtfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import latitude.data.csv.CSVFile;
import latitude.data.geojson.GeoJSONFeatureBeanJTS;
import latitude.data.geojson.GeoJSONReaderJTS;
import latitude.data.gtfs.bean.GTFSAgencyBean;
import latitude.data.gtfs.bean.GTFSCalendarBean;
import latitude.data.gtfs.bean.GTFSCalendarDateBean;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSRouteBean;
import latitude.data.gtfs.bean.GTFSShapeBean;
import latitude.data.gtfs.bean.GTFSShapePointBean;
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeProxy;
import latitude.utils.DateUtils;
import latitude.utils.DoubleUtils;
import latitude.utils.FileUtils;
import latitude.utils.ListUtils;

import org.json.simple.parser.ParseException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.Point;

/**
 * This class offers methods to modify GTFS datasets.
 *
 */
public class GTFSAlterationProxy extends LatitudeProxy {
	
	// *****************************************************************
	// Attributes
	// *****************************************************************
	
	private String inputGTFSPath;
	/**
	 * Output folder or file path, read only by `saveOutputGTFS`.
	 */
	private String outputGTFSPath;
	
	/**
	 * The single dataset every method reads and mutates; beans inside it are changed directly
	 * rather than copied.
	 */
	private GTFSDatasetBean gtfsDatasetBean;
	
	// *****************************************************************
	// Constructors
	// *****************************************************************
	
	public GTFSAlterationProxy(String pInputGTFSPath,String pOutputGTFSPath) throws LatitudeException,IOException {
		inputGTFSPath=pInputGTFSPath;
		outputGTFSPath=pOutputGTFSPath;
		// The whole dataset is loaded here, so later methods never touch the input files again;
		// the reader shares the inherited log.
		GTFSFileReaderProxy gtfsFileReaderProxy=new GTFSFileReaderProxy(log,inputGTFSPath);
		gtfsDatasetBean=gtfsFileReaderProxy.loadGTFSDataset();
	}
	
	/**
	 * Wraps an already loaded dataset without reading anything; the field keeps the caller's
	 * reference, so the caller's bean sees every later change.
	 */
	public GTFSAlterationProxy(GTFSDatasetBean pDatasetBean,String pOutputGTFSPath) {
		gtfsDatasetBean=pDatasetBean;
		outputGTFSPath=pOutputGTFSPath;
	}
	
	// *****************************************************************
	// Manage route_ids by route name
	// *****************************************************************
	
	public void dissolveRouteIdsByRouteShortName(boolean withAgencyIdPrefix) throws FileNotFoundException,UnsupportedEncodingException {
		log.info("Mise à jour des routes");
		// Groups routes by short name, prefixed with the agency id when requested, and keeps only
		// the first route met in each group. `routeShortNameIdMap` holds name to surviving id, and
		// `oldNewMap` holds every original id to its surviving id. Example: R1 "12", R2 "12", R3
		// "7" leaves R1 and R3, with R2 mapped to R1.
		Map<String,String> routeShortNameIdMap=new HashMap<String,String>();
		Map<String,String> oldNewMap=new HashMap<String,String>();
		Map<String,GTFSRouteBean> gtfsRouteMap=new LinkedHashMap<String,GTFSRouteBean>();
		for (Map.Entry<String,GTFSRouteBean> routeEntry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			GTFSRouteBean routeBean=routeEntry.getValue();
			String routeId=routeBean.routeId;
			String routeName=withAgencyIdPrefix?routeBean.agencyId+"_"+routeBean.routeShortName:routeBean.routeShortName;
			if (!routeShortNameIdMap.containsKey(routeName)) {
				// First route_id to register
				routeShortNameIdMap.put(routeName,routeId);
				oldNewMap.put(routeId,routeId);
				gtfsRouteMap.put(routeBean.routeId,routeBean);
			} else {
				// Route_id already registered, remove duplicate and register a new mapping from old to new id for trip_ids update
				routeBean.routeId=routeShortNameIdMap.get(routeName);
				oldNewMap.put(routeId,routeBean.routeId);
			}
		}
		// The rebuilt map keeps the surviving routes in their original iteration order.
		gtfsDatasetBean.gtfsRouteMap=gtfsRouteMap;
		log.info("Mise à jour des trips");
		for (Map.Entry<String,GTFSTripBean> tripEntry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			GTFSTripBean tripBean=tripEntry.getValue();
			// Repoints every trip to its route's surviving id; a trip whose route id was not in
			// the route map gets the null that `get` returns.
			tripBean.routeId=oldNewMap.get(tripBean.routeId);
		}
	}
	
	// *****************************************************************
	// Manage trip_headsigns
	// *****************************************************************
	
	public void updateTripNotaByDetectingStringInHeadsign(String nota) {
		// Case-sensitive substring match; matching trips get the searched text itself as their
		// nota, and trips that don't match keep whatever nota they had.
		for (Map.Entry<String,GTFSTripBean> tripEntry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			GTFSTripBean tripBean=tripEntry.getValue();
			if (tripBean.tripHeadsign.contains(nota)) {
				tripBean.nota=nota;
			}
		}
	}
	
	public void updateTripHeadsignsWithLastStopInfo(boolean withStopName) {
		for (Map.Entry<String,GTFSStopTimeBean> gtfsStopTimeEntry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			GTFSStopTimeBean gtfsStopTimeBean=gtfsStopTimeEntry.getValue();
			// Takes the last element of the trip's stop-time list as the terminus, so each
			// stop-time entry needs at least one stop and a matching stop bean.
			String lastStopId=gtfsStopTimeBean.gtfsTripStopTimes.get(gtfsStopTimeBean.gtfsTripStopTimes.size()-1).stopId;
			GTFSStopBean lastStopbean=gtfsDatasetBean.gtfsStopMap.get(lastStopId);
			// The stop-time entry's `tripId` locates the trip whose headsign is replaced by either
			// the stop name or the stop id.
			gtfsDatasetBean.gtfsTripMap.get(gtfsStopTimeBean.tripId).tripHeadsign=withStopName?lastStopbean.stopName:lastStopbean.stopId;
		}
	}
	
	// *****************************************************************
	// Manage stops
	// *****************************************************************
	
	public void applyStopNameDictionary(Map<String,String> stopNameMap) {
		// Dictionary keys are stop ids. Stops without an entry keep their name, and entries for
		// unknown ids are ignored.
		for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
			if (stopNameMap.containsKey(stopEntry.getKey())) {
				stopEntry.getValue().stopName=stopNameMap.get(stopEntry.getKey());
			}
		}
	}
	
	public void repairUnnamedRoutes(String alternativeNamePrefix) {
		// The counter advances only for unnamed routes, so prefix "L" gives L1, L2, L3 to the
		// first three unnamed routes in map order.
		int i=0;
		for (Map.Entry<String,GTFSRouteBean> routeEntry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			GTFSRouteBean routeBean=routeEntry.getValue();
			if(routeBean.routeShortName==null || routeBean.routeShortName.length()==0) {
				log.info("La route route_id=" + routeBean.routeId + " n'avait pas de nom");
				++i;
				routeBean.routeShortName=alternativeNamePrefix + i;
			}
		}
	}
	
	/**
	 * Every stop with a null or empty name receives the same replacement name.
	 */
	public void repairUnnamedStops(String alternativeName) {
		for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
			GTFSStopBean stopBean=stopEntry.getValue();
			if(stopBean.stopName==null || stopBean.stopName.length()==0) {
				log.info("L'arrêt stop_id=" + stopBean.stopId + " n'avait pas de nom");
				stopBean.stopName=alternativeName;
			}
		}
	}
	
	public void replaceStopNameString(String search,String replace) {
		for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
			GTFSStopBean stopBean=stopEntry.getValue();
			// `String.replace` swaps every literal occurrence; the search text is not a regular
			// expression.
			stopBean.stopName=stopBean.stopName.replace(search,replace);
		}
	}
	
	public void replaceStopIdString(String search,String replace) {
		// Changes are collected first and applied after the scan, so the stop map is never changed
		// while it is being iterated.
		List<String> toDeletes=new ArrayList<String>();
		List<String> toReplaces=new ArrayList<String>();
		List<GTFSStopBean> toRenames=new ArrayList<GTFSStopBean>();
		for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
			GTFSStopBean stopBean=stopEntry.getValue();
			if (stopBean.stopId.contains(search)) {
				String newStopId=stopBean.stopId.replace(search, replace);
				// If the new id already belongs to another stop, this stop is only deleted, and
				// its stop_times end up pointing at the existing stop. Example: with search "_old"
				// and replace "", "S1_old" merges into an existing "S1", or is renamed to "S1" if
				// none exists.
				if (!gtfsDatasetBean.gtfsStopMap.containsKey(newStopId)) {
					toRenames.add(stopBean);
				}
				toDeletes.add(stopBean.stopId);
				toReplaces.add(stopBean.stopId);
			}
		}
		for (Map.Entry<String,GTFSStopTimeBean> stopTimeEntry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			GTFSStopTimeBean stopTimeBean=stopTimeEntry.getValue();
			for (GTFSTripStopTimeBean tripStopTimeBean:stopTimeBean.gtfsTripStopTimes) {
				// The `contains` check on the list is linear, so the cost grows with matched stops
				// times stop-time rows.
				if (toReplaces.contains(tripStopTimeBean.stopId)) {
					tripStopTimeBean.stopId=tripStopTimeBean.stopId.replace(search, replace);
				}
			}
		}
		for (String toDelete:toDeletes) {
			gtfsDatasetBean.gtfsStopMap.remove(toDelete);
		}
		// The bean is re-keyed under its new id after the old key was removed above.
		for (GTFSStopBean toRename:toRenames) {
			toRename.stopId=toRename.stopId.replace(search, replace);
			gtfsDatasetBean.gtfsStopMap.put(toRename.stopId,toRename);
		}
	}
	
	// *****************************************************************
	// Filters
	// *****************************************************************

	public void filterByAgencyName(String filterAgencyName) {
		// Search and delete agencies
		Set<String> toDeleteAgencies=new HashSet<String>();
		Set<String> toDeleteRoutes=new HashSet<String>();
		Set<String> toDeleteTrips=new HashSet<String>();
		Set<String> toDeleteShapes=new HashSet<String>();
		Set<String> toKeepStops=new HashSet<String>();
		Set<String> toKeepServices=new HashSet<String>();
		
		// Keeps agencies whose name contains the filter text, ignoring case; every other agency id
		// is marked for deletion.
		for (Map.Entry<String,GTFSAgencyBean> entry:gtfsDatasetBean.gtfsAgencyMap.entrySet()) {
			String agencyName=entry.getValue().agencyName;
			if (!agencyName.toLowerCase().contains(filterAgencyName.toLowerCase())) {
				log.info("Suppression des données de l'agence " + agencyName);
				toDeleteAgencies.add(entry.getKey());
			} else {
				log.info("Agence conservée : " + agencyName);
			}
		}
		
		for (Map.Entry<String,GTFSRouteBean> entry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			if (toDeleteAgencies.contains(entry.getValue().agencyId)) {
				toDeleteRoutes.add(entry.getKey());
			}
		}
		
		// Trips on deleted routes are dropped along with their non-empty shape ids. Every
		// surviving trip marks its service as one to keep.
		for (Map.Entry<String,GTFSTripBean> entry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			GTFSTripBean tripBean=entry.getValue();
			if (toDeleteRoutes.contains(tripBean.routeId)) {
				toDeleteTrips.add(tripBean.tripId);
				if (tripBean.shapeId!=null && !tripBean.shapeId.equals("")) {
					toDeleteShapes.add(tripBean.shapeId);
				}
			} else {
				toKeepServices.add(tripBean.serviceId);
			}
		}
		
		// A stop is kept when at least one surviving trip calls at it; stops used only by deleted
		// trips fall out.
		for (Map.Entry<String,GTFSStopTimeBean> entry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			if (!toDeleteTrips.contains(entry.getValue().tripId)) {
				for (GTFSTripStopTimeBean gtfsTripStopTimeBean:entry.getValue().gtfsTripStopTimes) {
					toKeepStops.add(gtfsTripStopTimeBean.stopId);
				}
			}
		}
		
		// Sets named "toDelete" hold ids to drop and sets named "toKeep" hold ids to retain, as
		// built above.
		gtfsDatasetBean.deleteAgencies(toDeleteAgencies);
		gtfsDatasetBean.deleteRoutes(toDeleteRoutes);
		gtfsDatasetBean.deleteTrips(toDeleteTrips);
		gtfsDatasetBean.deleteShapes(toDeleteShapes);

		gtfsDatasetBean.keepStops(toKeepStops);

		gtfsDatasetBean.keepServices(toKeepServices);
	}
	
	public void filterByRouteId(String filterRouteIds,boolean startsWith) {
		// Delete all routes and associated data except routes matching one of the ';'-separated route ids
		Set<String> toKeepAgencies=new HashSet<String>();
		Set<String> toDeleteRoutes=new HashSet<String>();
		Set<String> toDeleteTrips=new HashSet<String>();
		Set<String> toDeleteShapes=new HashSet<String>();
		Set<String> toKeepStops=new HashSet<String>();
		Set<String> toKeepServices=new HashSet<String>();

		// The limit of -1 keeps empty tokens, so a trailing ';' adds "" to the filters. In prefix
		// mode "" matches every route, so "A;" keeps all routes.
		String[] frIds=filterRouteIds.split(";",-1);
		
		for (Map.Entry<String,GTFSRouteBean> entry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			String routeId=entry.getKey();
			boolean delete=true;
			for (String filterRouteId:frIds) {
				// `&&` binds tighter than `||`, so this reads as prefix match in prefix mode, or
				// exact match otherwise.
				if (startsWith && routeId.startsWith(filterRouteId) || !startsWith && routeId.equals(filterRouteId)) {
					delete=false;
				}
			}
			if (delete) {
				toDeleteRoutes.add(routeId);
			} else {
				log.info("Conservation de la ligne id=" + routeId + " nom=" + entry.getValue().routeShortName + " agencyId=" + entry.getValue().agencyId);
				// Only agencies that own at least one kept route survive the later `keepAgencies`
				// call.
				toKeepAgencies.add(entry.getValue().agencyId);
			}
		}
		
		// Same trip, shape and service bookkeeping as the agency filter, but driven by the route
		// decision.
		for (Map.Entry<String,GTFSTripBean> entry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			GTFSTripBean tripBean=entry.getValue();
			if (toDeleteRoutes.contains(tripBean.routeId)) {
				toDeleteTrips.add(entry.getKey());
				if (tripBean.shapeId!=null && !tripBean.shapeId.equals("")) {
					toDeleteShapes.add(tripBean.shapeId);
				}
			} else {
				toKeepServices.add(tripBean.serviceId);
			}
		}
		
		for (Map.Entry<String,GTFSStopTimeBean> entry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			if (!toDeleteTrips.contains(entry.getValue().tripId)) {
				for (GTFSTripStopTimeBean gtfsTripStopTimeBean:entry.getValue().gtfsTripStopTimes) {
					toKeepStops.add(gtfsTripStopTimeBean.stopId);
				}
			}
		}

		gtfsDatasetBean.deleteTrips(toDeleteTrips);
		gtfsDatasetBean.deleteRoutes(toDeleteRoutes);
		gtfsDatasetBean.deleteShapes(toDeleteShapes);
		gtfsDatasetBean.keepStops(toKeepStops);
		
		gtfsDatasetBean.keepAgencies(toKeepAgencies);
		gtfsDatasetBean.keepServices(toKeepServices);
	}
	
	public void filterByGeojson(String geojsonPath) throws IOException,LatitudeException,ParseException {
		log.info("Reading geojson");
		GeoJSONReaderJTS geoJSONReader=new GeoJSONReaderJTS();
		List<GeoJSONFeatureBeanJTS> features=geoJSONReader.readGeoJSON(new File(geojsonPath));
		log.info(features.size()+" features");
		Set<String> toKeepStops=new HashSet<String>();
		Set<String> toKeepTrips=new HashSet<String>();
		Set<String> toKeepRoutes=new HashSet<String>();
		Set<String> toKeepShapes=new HashSet<String>();
		Set<String> toKeepAgencies=new HashSet<String>();
		Set<String> toKeepServices=new HashSet<String>();
		
		log.info("Listing stops contained in geojson");
		GeometryFactory factory=new GeometryFactory();
		// Tests every stop against every feature, so the cost is features times stops. Stops
		// already kept are skipped to avoid repeating containment tests.
		for (GeoJSONFeatureBeanJTS feature:features) {
			for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
				if (!toKeepStops.contains(stopEntry.getKey())) {
					GTFSStopBean stopBean=stopEntry.getValue();
					// JTS coordinates are x then y, so the GeoJSON geometry is expected in
					// longitude, latitude order.
					Coordinate coordinate=new Coordinate(stopBean.stopLon,stopBean.stopLat);
					Point stopPoint=factory.createPoint(coordinate);
					if (feature.geometry.contains(stopPoint)) {
						toKeepStops.add(stopBean.stopId);
					}
				}
			}
		}
		log.info(toKeepStops.size()+" / "+gtfsDatasetBean.gtfsStopMap.size() + " stops kept");
		
		// The stop-time map is keyed by trip id. A trip is kept as soon as one of its stops lies
		// inside the area, and `break` stops scanning the rest of that trip.
		for (Map.Entry<String,GTFSStopTimeBean> entry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			for (GTFSTripStopTimeBean gtfsTripStopTimeBean:entry.getValue().gtfsTripStopTimes) {
				if (toKeepStops.contains(gtfsTripStopTimeBean.stopId)) {
					toKeepTrips.add(entry.getKey());
					break;
				}
			}
		}
		
		// Kept trips decide which routes, non-empty shapes and services survive; routes then
		// decide which agencies survive.
		for (Map.Entry<String,GTFSTripBean> entry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			if (toKeepTrips.contains(entry.getKey())) {
				toKeepRoutes.add(entry.getValue().routeId);
				if (entry.getValue().shapeId!=null && !entry.getValue().shapeId.equals("")) {
					toKeepShapes.add(entry.getValue().shapeId);
				}
				toKeepServices.add(entry.getValue().serviceId);
			}
		}

		for (Map.Entry<String,GTFSRouteBean> entry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			if (toKeepRoutes.contains(entry.getKey())) {
				toKeepAgencies.add(entry.getValue().agencyId);
			}
		}

		// The stop set is not widened to other stops of kept trips, so only stops inside the area
		// remain.
		gtfsDatasetBean.keepStops(toKeepStops);
		gtfsDatasetBean.keepTrips(toKeepTrips);
		gtfsDatasetBean.keepRoutes(toKeepRoutes);
		gtfsDatasetBean.keepAgencies(toKeepAgencies);
		gtfsDatasetBean.keepServices(toKeepServices);
		gtfsDatasetBean.keepShapes(toKeepShapes);
	}
	
	// *****************************************************************
	// Add shapes
	// *****************************************************************
	
	public void addShapeFromFolder(String shapeFolderPath) {
		// Each matching text file becomes one shape; the rest of the file name carries the route
		// and direction.
		List<String> shapeFilePaths=FileUtils.getFilenamesFromFolder(shapeFolderPath,"txt",true);
		for (String shapeFilePath:shapeFilePaths) {
			String[] sp=new File(shapeFilePath).getName().split("_",-1);
			// The name must split into exactly three parts starting with "shape". "shape_12_1.txt"
			// gives route "12", direction true (sp[2] begins with "1") and shape id "s12_1".
			// "shape_N_12_0.txt" has four parts and is skipped.
			if (sp[0].equals("shape") && sp.length==3) {
				String routeShortName=sp[1];
				boolean directionId=sp[2].startsWith("1");
				String shapeId="s"+routeShortName+"_"+(directionId?"1":"0");
				GTFSShapeBean gtfsShapeBean=new GTFSShapeBean();
				gtfsShapeBean.shapeId=shapeId;
				// The shape map is created lazily for datasets that had no shapes.
				if (gtfsDatasetBean.gtfsShapeMap==null) {
					gtfsDatasetBean.gtfsShapeMap=new LinkedHashMap<String,GTFSShapeBean>();
				}
				gtfsDatasetBean.gtfsShapeMap.put(shapeId,gtfsShapeBean);
				// The counter is incremented before it is assigned, so the first point gets
				// sequence 2, the next 3, and so on.
				int sequence=1;
				CSVFile csvFile=new CSVFile(shapeFilePath);
				csvFile.read(false);
				while(csvFile.next()) {
					double lon=csvFile.getDoubleAttrValue("shape_pt_lon");
					double lat=csvFile.getDoubleAttrValue("shape_pt_lat");
					GTFSShapePointBean gtfsShapePointBean=new GTFSShapePointBean();
					gtfsShapePointBean.shapePtLon=lon;
					gtfsShapePointBean.shapePtLat=lat;
					++sequence;
					gtfsShapePointBean.shapePtSequence=sequence;
					gtfsShapeBean.gtfsShapePoints.add(gtfsShapePointBean);
				}
				// Every route sharing this short name is covered. Each trip of those routes in the
				// same direction gets this shape, replacing any shape it had.
				Set<String> routeIds=gtfsDatasetBean.getRouteIds(routeShortName);
				for (String routeId:routeIds) {
					for (Map.Entry<String,GTFSTripBean> tripEntry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
						GTFSTripBean gtfsTripBean=tripEntry.getValue();
						if (gtfsTripBean.routeId.equals(routeId) && gtfsTripBean.directionId==directionId) {
							gtfsTripBean.shapeId=shapeId;
						}
					}
				}
			}
		}
	}
	
	public void addShapeFromGeoJSON(List<GeoJSONFeatureBeanJTS> features,String routeShortNameProperty,String directionIdProperty) {
		for (GeoJSONFeatureBeanJTS featureBean:features) {
			String routeShortName=(String)featureBean.properties.get(routeShortNameProperty);
			// The direction is upper-cased and is true when it starts with R, T or 1: "retour"
			// gives true, while "aller" or "0" gives false.
			String directionIdValue=((String)featureBean.properties.get(directionIdProperty)).toUpperCase();
			boolean directionId=directionIdValue.startsWith("R") || directionIdValue.startsWith("T") || directionIdValue.startsWith("1");
			LineString lineString=null;
			if (featureBean.geometry instanceof LineString) {
				lineString=(LineString)featureBean.geometry;
			}
			// For a multi-line geometry only its first line is used.
			if (featureBean.geometry instanceof MultiLineString) {
				lineString=(LineString)((MultiLineString)featureBean.geometry).getGeometryN(0);
			}
			String shapeId="s"+routeShortName+"_"+(directionId?"1":"0");
			GTFSShapeBean gtfsShapeBean=new GTFSShapeBean();
			gtfsShapeBean.shapeId=shapeId;
			if (gtfsDatasetBean.gtfsShapeMap==null) {
				gtfsDatasetBean.gtfsShapeMap=new LinkedHashMap<String,GTFSShapeBean>();
			}
			// `put` replaces any earlier shape with the same route and direction id, so the last
			// matching feature wins.
			gtfsDatasetBean.gtfsShapeMap.put(shapeId,gtfsShapeBean);
			for (int p=0;p<lineString.getNumPoints();p++) {
				Coordinate coord=lineString.getPointN(p).getCoordinate();
				GTFSShapePointBean gtfsShapePointBean=new GTFSShapePointBean();
				gtfsShapePointBean.shapePtLon=coord.x;
				gtfsShapePointBean.shapePtLat=coord.y;
				// Sequences here start at 1, unlike the folder variant.
				gtfsShapePointBean.shapePtSequence=p+1;
				gtfsShapeBean.gtfsShapePoints.add(gtfsShapePointBean);
			}
			Set<String> routeIds=gtfsDatasetBean.getRouteIds(routeShortName);
			for (String routeId:routeIds) {
				for (Map.Entry<String,GTFSTripBean> tripEntry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
					GTFSTripBean gtfsTripBean=tripEntry.getValue();
					if (gtfsTripBean.routeId.equals(routeId) && gtfsTripBean.directionId==directionId) {
						gtfsTripBean.shapeId=shapeId;
					}
				}
			}
		}
	}
	
	// *****************************************************************
	// Create transfers
	// *****************************************************************
	
	/**
	 * Add transfers between nearly stops
	 * 
	 * @param distanceMax The maximal distance between two stops to add a transfer
	 * @param speed Speed of walking between two stops, in meters per second
	 */
	public void generateTransfers(double distanceMax,double speed) {
		// The keys are copied to a list so pairs can be walked by index; `j>i` visits each
		// unordered pair once, which costs n(n-1)/2 distance checks.
		List<String> stopIds=ListUtils.setToList(gtfsDatasetBean.gtfsStopMap.keySet());
		for (int i=0;i<stopIds.size();i++) {
			if (i % 1000 ==0) {
				log.info(i + " / "+stopIds.size());
			}
			for (int j=i+1;j<stopIds.size();j++) {
				String id1=stopIds.get(i);
				String id2=stopIds.get(j);
				GTFSStopBean stop1=gtfsDatasetBean.gtfsStopMap.get(id1);
				GTFSStopBean stop2=gtfsDatasetBean.gtfsStopMap.get(id2);
				// Only location_type 0 entries, stops or platforms, take part; stations and other
				// types are skipped.
				if (stop1.locationType==0 && stop2.locationType==0) {
					double distance=DoubleUtils.distanceLngLat(stop1.stopLon,stop1.stopLat,stop2.stopLon,stop2.stopLat);
					// The comparison is strict, so a pair exactly at `distanceMax` gets no
					// transfer.
					if (distance<distanceMax) {
						// Walking time is distance divided by speed, floored, with a 60 s minimum.
						// Example: 150 at 1.2 gives 125; 50 at 1.2 gives 41, which is raised to
						// 60.
						int time=(int)Math.floor(distance/speed);
						if (time<60) {
							time=60;
						}
						GTFSTransferBean transferBean1=new GTFSTransferBean();
						transferBean1.fromStopId=id1;
						transferBean1.toStopId=id2;
						// In GTFS, transfer_type 2 means a minimum transfer time is required; one
						// transfer is added for each direction of the pair.
						transferBean1.transferType=2;
						transferBean1.minTransferTime=time;
						// Transfers are appended without checking existing entries, so calling
						// this twice duplicates them.
						gtfsDatasetBean.gtfsTransferList.add(transferBean1);
						
						GTFSTransferBean transferBean2=new GTFSTransferBean();
						transferBean2.fromStopId=id2;
						transferBean2.toStopId=id1;
						transferBean2.transferType=2;
						transferBean2.minTransferTime=time;
						gtfsDatasetBean.gtfsTransferList.add(transferBean2);
					}
				}
			}
		}
	}
	
	// *****************************************************************
	// Etc
	// *****************************************************************
	
	public void generateDefaultColors(String routeColor,String routeTextColor) {
		// A leading '#' is stripped, so "#FF0000" is stored as "FF0000", the form GTFS uses.
		if (routeColor.startsWith("#")) {
			routeColor=routeColor.substring(1);
		}
		if (routeTextColor.startsWith("#")) {
			routeTextColor=routeTextColor.substring(1);
		}		
		for (Map.Entry<String,GTFSRouteBean> routeEntry:gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			GTFSRouteBean routeBean=routeEntry.getValue();
			// A colour counts as missing when it is null, empty or a single character.
			if (routeBean.routeColor==null || routeBean.routeColor.length()<=1) {
				routeBean.routeColor=routeColor;
			}
			if (routeBean.routeTextColor==null || routeBean.routeTextColor.length()<=1) {
				routeBean.routeTextColor=routeTextColor;
			}
		}
	}
	
	public void addParentStationSuffixe(String suffixe) {
		Map<String,String> renamedStopIds=new HashMap<String,String>();
		log.info("Updating stops");
		for (Map.Entry<String,GTFSStopBean> stopEntry:gtfsDatasetBean.gtfsStopMap.entrySet()) {
			GTFSStopBean stopBean=stopEntry.getValue();
			// Stations (location_type 1) get the suffix on their id, and stops with a parent get
			// it on their parent reference, so parent links stay matched. Example: "ST1" with
			// suffix "_P" becomes "ST1_P".
			if (stopBean.locationType==1) {
				String suffixed=stopBean.stopId + suffixe;
				renamedStopIds.put(stopBean.stopId,suffixed);
				stopBean.stopId=suffixed;
			} else if (stopBean.locationType==0) {
				if (stopBean.parentStation!=null && stopBean.parentStation.length()>0) {
					String parentStation=stopBean.parentStation;
					stopBean.parentStation=parentStation+suffixe;
				}
			}
		}

		log.info("Updating transfers");
		// The old-to-new id map built above is used to rewrite transfer endpoints and stop_time
		// references to renamed stations.
		for (GTFSTransferBean transferBean:gtfsDatasetBean.gtfsTransferList) {
			if (renamedStopIds.containsKey(transferBean.fromStopId)) {
				transferBean.fromStopId=renamedStopIds.get(transferBean.fromStopId);
			}
			if (renamedStopIds.containsKey(transferBean.toStopId)) {
				transferBean.toStopId=renamedStopIds.get(transferBean.toStopId);
			}
		}

		log.info("Updating stop_times");
		for (Map.Entry<String,GTFSStopTimeBean> entry:gtfsDatasetBean.gtfsStopTimeMap.entrySet()) {
			for (GTFSTripStopTimeBean tripStopTimeBean:entry.getValue().gtfsTripStopTimes) {
				if (renamedStopIds.containsKey(tripStopTimeBean.stopId)) {
					tripStopTimeBean.stopId=renamedStopIds.get(tripStopTimeBean.stopId);
				}
			}
		}
	}

	public void setStartingDate(Date expectingStartDate) throws java.text.ParseException {
		Set<String> removedServiceIds=new HashSet<String>();
		Set<String> originalServiceIds=new HashSet<String>();

		// GTFS stores dates as yyyyMMdd strings, so calendar and calendar_dates values are parsed
		// and written in this format.
		String format="yyyyMMdd";
		
		String expectedDateStr=DateUtils.getDateWithFormat(format,expectingStartDate);
		int shorted=0;
		// Update or remove calendar
		for (Map.Entry<String,GTFSCalendarBean> entry:gtfsDatasetBean.gtfsCalendarMap.entrySet()) {
			GTFSCalendarBean calendarBean=entry.getValue();
			originalServiceIds.add(calendarBean.serviceId);
			Date startDate=DateUtils.parseDate(calendarBean.startDate,format);
			Date endDate=DateUtils.parseDate(calendarBean.endDate,format);
			// A calendar strictly spanning the new start date gets its start moved to that date.
			// One that ends before it is marked for removal. Calendars starting on or after the
			// date, or ending exactly on it, are left unchanged.
			if (startDate.before(expectingStartDate) && endDate.after(expectingStartDate)) {
				calendarBean.startDate=expectedDateStr;
				++shorted;
			} else if (startDate.before(expectingStartDate) && endDate.before(expectingStartDate)) {
				removedServiceIds.add(calendarBean.serviceId);
			}
		}
		
		// Remove calendar dates
		List<GTFSCalendarDateBean> removedCalendarDates=new ArrayList<GTFSCalendarDateBean>();
		Set<String> removedCDServiceIds=new HashSet<String>();
		// Calendar dates before the new start are removed. A date on or after it rescues a service
		// that the calendar pass had marked for removal.
		for (GTFSCalendarDateBean calendarDateBean:gtfsDatasetBean.gtfsCalendarDateList) {
			Date date=DateUtils.parseDate(calendarDateBean.date,format);
			originalServiceIds.add(calendarDateBean.serviceId);
			if (date.before(expectingStartDate)) {
				removedCalendarDates.add(calendarDateBean);
				removedCDServiceIds.add(calendarDateBean.serviceId);
			} else {
				if (removedServiceIds.contains(calendarDateBean.serviceId)) {
					removedServiceIds.remove(calendarDateBean.serviceId);
				}
			}
		}
		log.info("Total services : " + originalServiceIds.size());
		log.info(shorted + " services shorted");
		// This count is logged before services that lost every calendar date are added below, so
		// it leaves those out.
		log.info(removedServiceIds.size() + " services deleted");
		
		// Remove services without future calendar
		for (String serviceId:removedServiceIds) {
			gtfsDatasetBean.gtfsCalendarMap.remove(serviceId);
		}
		
		// Remove expired calendar-dates
		gtfsDatasetBean.gtfsCalendarDateList.removeAll(removedCalendarDates);
		
		// Check if services have no more calendar dates
		for (String serviceId:removedCDServiceIds) {
			boolean met=false;
			for (GTFSCalendarDateBean calendarDateBean:gtfsDatasetBean.gtfsCalendarDateList) {
				if (calendarDateBean.serviceId.equals(serviceId)) {
					met=true;
					break;
				}
			}
			if (!met && !gtfsDatasetBean.gtfsCalendarMap.containsKey(serviceId)){
				removedServiceIds.add(serviceId);
			}
		}
		
		// Remove trips of removed services
		Set<String> toRemoveTripIds=new HashSet<String>();
		// The trips of removed services are deleted together with their stop times, which share
		// the trip-id key; stops and routes are left untouched.
		for (Map.Entry<String,GTFSTripBean> entry:gtfsDatasetBean.gtfsTripMap.entrySet()) {
			if (removedServiceIds.contains(entry.getValue().serviceId)) {
				toRemoveTripIds.add(entry.getKey());
			}
		}
		for (String tripId:toRemoveTripIds) {
			gtfsDatasetBean.gtfsTripMap.remove(tripId);
			gtfsDatasetBean.gtfsStopTimeMap.remove(tripId);
		}
	}
	
	// *****************************************************************
	// Save new dataset
	// *****************************************************************
	
	public void saveOutputGTFS(boolean extended) throws FileNotFoundException,UnsupportedEncodingException,LatitudeException {
		log.info("Enregistrement du nouveau GTFS");
		// Writes the current in-memory dataset to the output path; `extended` is passed straight
		// to the writer.
		GTFSFileWriterProxy gtfsFileWriterProxy=new GTFSFileWriterProxy(log,outputGTFSPath);
		gtfsFileWriterProxy.writeGTFSDataset(gtfsDatasetBean, extended);
	}

}
