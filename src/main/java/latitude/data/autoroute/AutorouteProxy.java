package latitude.data.autoroute;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import latitude.client.idfm.IDFMIlicoAdminLineBean;
import latitude.client.idfm.IDFMIlicoCommercialLineBean;
import latitude.data.csv.CSVFile;
import latitude.data.geojson.GeoJSONFeatureBeanJTS;
import latitude.data.geojson.GeoJSONReaderJTS;
import latitude.data.gtfs.GTFSFileReaderProxy;
import latitude.data.gtfs.GTFSFileWriterProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSRouteBean;
import latitude.data.gtfs.bean.GTFSShapeBean;
import latitude.data.gtfs.bean.GTFSShapePointBean;
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;
import latitude.utils.DateUtils;
import latitude.utils.FileUtils;
import latitude.utils.ListUtils;
import latitude.utils.StringUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

public class AutorouteProxy extends LatitudeProxy {
	private String gtfsPath;
	
	private GTFSDatasetBean gtfsDatasetBean;
	
	/**
	 * The whole GTFS is loaded at construction. gtfsPath is kept because updateFromGtfs derives
	 * the target autoroute folder from it.
	 */
	public AutorouteProxy(LatitudeLogger log, String gtfsPath) throws LatitudeException, IOException {
		this.log = log;
		this.gtfsPath = gtfsPath;
		
		GTFSFileReaderProxy gtfsFileReaderProxy = new GTFSFileReaderProxy(log, this.gtfsPath);
		gtfsDatasetBean = gtfsFileReaderProxy.loadGTFSDataset();
	}
	
	/**
	 * Writes one folder per bus or tram route, holding a stop graph file per distinct stop
	 * sequence and an about.json. It then writes a network about.json and a CSV report.
	 */
	public void convertGTFSToAutoroute(String autoroutePath) throws LatitudeException, IOException {
		int devis = 0;
		int totalNLines = 0;
		int totalNSubLines = 0;
		
		List<JSONObject> lineObjects = new ArrayList<>();
		
		CSVFile reportFile = new CSVFile();
		reportFile.addColumn("reseau");
		reportFile.addColumn("route_id");
		reportFile.addColumn("nom");
		reportFile.addColumn("sous_lignes");
		
		for (Map.Entry<String, GTFSRouteBean> routeEntry : gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			GTFSRouteBean routeBean = routeEntry.getValue();
			
			String routeId = routeBean.routeId;
			
			if (routeBean.routeType != 3 && routeBean.routeType != 0) {
				// only keep routeType == 3 = bus or routeType == 0 = tram
				continue;
			}
			
			String linePath = autoroutePath + "/" + StringUtils.makeSafeForFilename(routeId, false);
			
			new File(linePath).mkdirs();
			
			Map<String, String> stopSequenceDictionary = new HashMap<>();
			
			JSONArray forwardArray = new JSONArray();
			JSONArray backwardArray = new JSONArray();
			
			JSONObject stopSequencesObject = new JSONObject();
			JSONObject tripIdsObject = new JSONObject();
			
			for (Map.Entry<String, GTFSTripBean> tripEntry : gtfsDatasetBean.gtfsTripMap.entrySet()) {
				GTFSTripBean tripBean = tripEntry.getValue();
				
				if (tripBean.routeId.equals(routeId)) {
					String tripId = tripBean.tripId;

					GTFSStopTimeBean stopTimeBean = gtfsDatasetBean.gtfsStopTimeMap.get(tripId);

					if (stopTimeBean != null) {
						List<GTFSTripStopTimeBean> gtfsTripStopTimes = stopTimeBean.gtfsTripStopTimes;

						List<String> stopIds = new ArrayList<>();
						
						for (GTFSTripStopTimeBean tripStopTimeBean : gtfsTripStopTimes) {
							stopIds.add(tripStopTimeBean.stopId);
						}
						
						String stopSequenceKey = ListUtils.listToString(stopIds, ";");
						
						String shapeId = null;

						// Trips are grouped by their exact ordered stop list, so the same stops in
						// a different order make a separate shape. Only the first trip of a group
						// creates a shape id; later trips are appended to that shape's tripIds
						// entry.
						if (!stopSequenceDictionary.containsKey(stopSequenceKey)) {
							if (tripBean.directionId) {
								// The number counts distinct sequences already kept in this
								// direction, because backwardArray and forwardArray grow only when
								// a new shape is written below. For route "12", the first outbound
								// sequence gives 12_1_0, the second 12_2_0, and the first return
								// sequence 12_1_1.
								shapeId = routeId + "_" + (backwardArray.size() + 1) + "_1";
							} else {
								shapeId = routeId + "_" + (forwardArray.size() + 1) + "_0";
							}
							
							shapeId = StringUtils.makeSafeForFilename(shapeId, false);
							
							stopSequenceDictionary.put(stopSequenceKey, shapeId);
							
							JSONArray stopSequenceArray = new JSONArray();
							
							stopSequenceArray.addAll(stopIds);
							
							stopSequencesObject.put(shapeId, stopSequenceArray);
							
							JSONArray tripIdsArray = new JSONArray();
							
							tripIdsArray.add(tripId);
							
							tripIdsObject.put(shapeId, tripIdsArray);
						} else {
							((JSONArray) tripIdsObject.get(stopSequenceDictionary.get(stopSequenceKey))).add(tripId);
						}
								
						// shapeId stays null for a sequence already seen, so the stop graph file
						// is written once per distinct sequence.
						if (shapeId != null) {
							JSONObject dataJSON = new JSONObject();

							for (int i=0; i<gtfsTripStopTimes.size(); i++) {
								String stopId = gtfsTripStopTimes.get(i).stopId;

								GTFSStopBean stopBean = gtfsDatasetBean.gtfsStopMap.get(stopId);

								// A stop absent from the stop map gets no entry of its own. It
								// still counts in the sequence key and still appears as a
								// neighbour of the stops beside it.
								if (stopBean != null) {
									List<String> previousStopIds = new ArrayList<>();
									List<String> nextStopIds = new ArrayList<>();
									
									// The first stop gets no previous stop and the last gets no
									// next stop.
									if (i > 0) {
										previousStopIds.add(gtfsTripStopTimes.get(i - 1).stopId);
									}
									
									if (i < gtfsTripStopTimes.size() - 1) {
										nextStopIds.add(gtfsTripStopTimes.get(i + 1).stopId);
									}
									
									// A stop met twice in one trip, as on a loop, keeps a single
									// entry whose previous and next lists gather the neighbours of
									// every passage.
									if (dataJSON.containsKey(stopId)) {
										updateStopObject((JSONObject) dataJSON.get(stopId), previousStopIds, nextStopIds);
									} else {
										JSONObject stopObject = createStopObject(stopBean, previousStopIds, nextStopIds, null);

										dataJSON.put(stopBean.stopId, stopObject);
									}
								}
							}

							String jsonFilePath = linePath + "/" + shapeId + ".json";

							FileUtils.stringToFile(jsonFilePath, dataJSON.toJSONString());

							if (tripBean.directionId) {
								backwardArray.add(shapeId);
							} else {
								forwardArray.add(shapeId);
							}

							log.info(jsonFilePath);
						}
					}
				}
			}

			log.info("Ecriture du fichier de description de la ligne");

			JSONObject aboutObject = new JSONObject();

			aboutObject.put("adminId", routeId);
			aboutObject.put("baseGeoJSON", "");

			JSONArray commercialLineArray = new JSONArray();
			JSONObject commercialLineObject = new JSONObject();
			commercialLineObject.put("name", routeBean.routeId);
			commercialLineObject.put("libelle", routeBean.routeShortName);
			commercialLineObject.put("operator", gtfsDatasetBean.getAgencyName(routeBean.agencyId));
			commercialLineObject.put("network", routeBean.agencyId);

			commercialLineObject.put("forward", forwardArray);
			commercialLineObject.put("backward", backwardArray);
			commercialLineArray.add(commercialLineObject);
			
			aboutObject.put("commercialLines", commercialLineArray);
			aboutObject.put("tripIds", tripIdsObject);
			aboutObject.put("stopSequences", stopSequencesObject);

			String aboutFilePath = linePath + "/about.json";
			FileUtils.stringToFile(aboutFilePath, aboutObject.toString());

			log.title(aboutFilePath);
			
			// Counts distinct stop sequences over both directions together.
			int nSubLines = stopSequenceDictionary.size();
			String networkName = gtfsDatasetBean.getAgencyName(routeBean.agencyId);
			
			JSONObject lineObject = new JSONObject();			
			lineObject.put("network", networkName);
			lineObject.put("routeId", routeBean.routeId);
			lineObject.put("lineName", routeBean.routeShortName);
			lineObject.put("nSubLines", nSubLines);
			
			lineObjects.add(lineObject);
			
			reportFile.addLine();
			reportFile.setAttrValue("reseau", networkName);
			reportFile.setAttrValue("route_id", routeBean.routeId);
			reportFile.setAttrValue("nom", routeBean.routeShortName);
			reportFile.setAttrValue("sous_lignes", String.valueOf(nSubLines));
			
			totalNLines++;
			totalNSubLines += nSubLines;
			
			// Tiers by number of distinct sequences are 0 to 4 adds 30, 5 to 9 adds 40, 10 to 19
			// adds 60, and 20 or more adds 80. Routes with 3, 7 and 25 sequences give 30 + 40 + 80
			// = 150. A kept route with no trips still adds 30.
			if (nSubLines <= 4) {
				devis += 30; 
			}
			if (nSubLines >= 5 && nSubLines <= 9) {
				devis += 40; 
			}
			if (nSubLines >= 10 && nSubLines <= 19) {
				devis += 60; 
			}
			if (nSubLines >= 20) {
				devis += 80; 
			}
			
		}
		
		// global about.json at network level
		
		Collections.sort(lineObjects, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject l1, JSONObject l2) {
				// Lines are ordered by StringUtils.compareLineNames on lineName, so the network
				// about.json follows that order rather than the route map's.
				return StringUtils.compareLineNames((String) l1.get("lineName"), (String) l2.get("lineName"), true);
			}
		});
		
		JSONObject aboutGTFS = new JSONObject();

		JSONArray lineArray = new JSONArray();

		for (JSONObject lineObject : lineObjects) {
			lineArray.add(lineObject);
		}
		
		aboutGTFS.put("lines", lineArray);
		
		FileUtils.stringToFile(autoroutePath + "/about.json", aboutGTFS.toString());
		
		// The timestamp in the name keeps each run's report from replacing an earlier one.
		reportFile.write(autoroutePath + "/report" + DateUtils.getDateAndTimeForPath() + ".csv");
		
		log.info("");
		log.info(totalNLines + " lignes de bus (pas de métro, tram, train, ...)");
		log.info(totalNSubLines + " sous-lignes en tout");
		log.info("devis évalué à " + devis);
	}
	   
	
	/**
	 * Uses the same grouping as convertGTFSToAutoroute, limited to bus routes whose id starts with
	 * the code of one of the admin line's commercial lines. All files go flat into autoroutePath,
	 * with one about.json for the admin line.
	 */
	@SuppressWarnings("unchecked")
	public AutorouteProxyResult convertGTFSToAutorouteForIDFM(String autoroutePath, IDFMIlicoAdminLineBean adminLineBean, String baseGeojsonFilename) throws LatitudeException, IOException {
		AutorouteProxyResult autorouteProxyResult = new AutorouteProxyResult();
		
		JSONArray commercialLineArray = new JSONArray();

		// A single about.json covers every kept route, so these objects collect shape ids from all
		// of them.
		JSONObject stopSequencesObject = new JSONObject();
		JSONObject tripIdsObject = new JSONObject();
		
		for (Map.Entry<String, GTFSRouteBean> routeEntry : gtfsDatasetBean.gtfsRouteMap.entrySet()) {
			GTFSRouteBean routeBean = routeEntry.getValue();
			
			String routeId = routeBean.routeId;
			
			boolean keepThisRoute = false;
			String url = "";
			
			for (IDFMIlicoCommercialLineBean comLineBean : adminLineBean.commercialLines) {
				// The first commercial line whose codeTechnique prefixes the route id wins, and
				// its schematic map url goes with the route.
				if (routeId.startsWith(comLineBean.codeTechnique)) {
					keepThisRoute = true;
					url = comLineBean.schematicMapUrl;
					break;
				}
			}
			
			if (keepThisRoute) {
				if (routeBean.routeType == 3) {
					autorouteProxyResult.routeIds.add(routeId);
					// Created before the trip loop so the get below never returns null. A kept
					// route with no trips stays in the result with an empty list.
					autorouteProxyResult.shapeByRouteMap.put(routeId, new ArrayList<>());
					
					// only keep routeType == 3 = bus
					
					Map<String, String> stopSequenceDictionary = new HashMap<>();
					
					JSONArray forwardArray = new JSONArray();
					JSONArray backwardArray = new JSONArray();
					
					for (Map.Entry<String, GTFSTripBean> tripEntry : gtfsDatasetBean.gtfsTripMap.entrySet()) {
						GTFSTripBean tripBean = tripEntry.getValue();
						
						if (tripBean.routeId.equals(routeId)) {
							String tripId = tripBean.tripId;

							GTFSStopTimeBean stopTimeBean = gtfsDatasetBean.gtfsStopTimeMap.get(tripId);

							if (stopTimeBean != null) {
								List<GTFSTripStopTimeBean> gtfsTripStopTimes = stopTimeBean.gtfsTripStopTimes;

								List<String> stopIds = new ArrayList<>();
								
								for (GTFSTripStopTimeBean tripStopTimeBean : gtfsTripStopTimes) {
									stopIds.add(tripStopTimeBean.stopId);
								}
								
								String stopSequenceKey = ListUtils.listToString(stopIds, ";");
								
								String shapeId = null;

								if (!stopSequenceDictionary.containsKey(stopSequenceKey)) {
									if (tripBean.directionId) {
										shapeId = routeId + "_" + (backwardArray.size() + 1) + "_1";
									} else {
										shapeId = routeId + "_" + (forwardArray.size() + 1) + "_0";
									}
									
									shapeId = StringUtils.makeSafeForFilename(shapeId, false);
									
									stopSequenceDictionary.put(stopSequenceKey, shapeId);
									
									JSONArray stopSequenceArray = new JSONArray();
									
									stopSequenceArray.addAll(stopIds);
									
									stopSequencesObject.put(shapeId, stopSequenceArray);
									
									JSONArray tripIdsArray = new JSONArray();
									
									tripIdsArray.add(tripId);
									
									tripIdsObject.put(shapeId, tripIdsArray);
								} else {
									((JSONArray) tripIdsObject.get(stopSequenceDictionary.get(stopSequenceKey))).add(tripId);
								}
										
								if (shapeId != null) {
									JSONObject dataJSON = new JSONObject();

									for (int i=0; i<gtfsTripStopTimes.size(); i++) {
										String stopId = gtfsTripStopTimes.get(i).stopId;

										GTFSStopBean stopBean = gtfsDatasetBean.gtfsStopMap.get(stopId);

										if (stopBean != null) {
											List<String> previousStopIds = new ArrayList<>();
											List<String> nextStopIds = new ArrayList<>();
											
											if (i > 0) {
												previousStopIds.add(gtfsTripStopTimes.get(i - 1).stopId);
											}
											
											if (i < gtfsTripStopTimes.size() - 1) {
												nextStopIds.add(gtfsTripStopTimes.get(i + 1).stopId);
											}
											
											if (dataJSON.containsKey(stopId)) {
												updateStopObject((JSONObject) dataJSON.get(stopId), previousStopIds, nextStopIds);
											} else {
												JSONObject stopObject = createStopObject(stopBean, previousStopIds, nextStopIds, null);

												dataJSON.put(stopBean.stopId, stopObject);
											}
										}
									}

									String jsonFilePath = autoroutePath + "/" + shapeId + ".json";

									autorouteProxyResult.shapeIds.add(shapeId);
									autorouteProxyResult.shapeByRouteMap.get(routeId).add(shapeId);
									FileUtils.stringToFile(jsonFilePath, dataJSON.toJSONString());

									if (tripBean.directionId) {
										backwardArray.add(shapeId);
									} else {
										forwardArray.add(shapeId);
									}

									log.info(jsonFilePath);
								}
							}
						}
					}

					JSONObject commercialLineObject = new JSONObject();
					commercialLineObject.put("name", routeBean.routeId);
					commercialLineObject.put("libelle", routeBean.routeShortName);
					commercialLineObject.put("operator", gtfsDatasetBean.getAgencyName(routeBean.agencyId));
					commercialLineObject.put("network", routeBean.agencyId);

					commercialLineObject.put("forward", forwardArray);
					commercialLineObject.put("backward", backwardArray);
					commercialLineObject.put("url", url);
					commercialLineArray.add(commercialLineObject);
				}
			}
		}
		
		JSONObject aboutObject = new JSONObject();

		aboutObject.put("adminId", adminLineBean.codeAdministratif);
		aboutObject.put("baseGeoJSON", baseGeojsonFilename);

		aboutObject.put("commercialLines", commercialLineArray);
		aboutObject.put("tripIds", tripIdsObject);
		aboutObject.put("stopSequences", stopSequencesObject);

		String aboutFilePath = autoroutePath + "/about.json";
		FileUtils.stringToFile(aboutFilePath, aboutObject.toString());

		log.title(aboutFilePath);
		
		return autorouteProxyResult;
	}
	
	/**
	 * Copies drawn geojson shapes from the autoroute folder of another GTFS into this one's,
	 * wherever a line folder and a stop sequence match.
	 */
	public void updateFromGtfs(String updateFromGtfsPath) throws IOException, LatitudeException, ParseException {
		log.info("Mise à jour à partir du GTFS : " + updateFromGtfsPath);
				
		GTFSFileReaderProxy updateFromGtfsFileReaderProxy = new GTFSFileReaderProxy(log, updateFromGtfsPath);
		updateFromGtfsFileReaderProxy.loadGTFSDataset();
		
		// Each autoroute folder is its GTFS path without ".zip" followed by /autoroute.
		String fromAutoroutePath = updateFromGtfsPath.replace(".zip", "") + "/autoroute";
		String toAutoroutePath = gtfsPath.replace(".zip", "") + "/autoroute";
		
		// Only lines present in both folders are considered.
		List<String> lines = FileUtils.getFolderNamesFromFolder(toAutoroutePath);
		
		for (String line : lines) {
			if (new File(fromAutoroutePath + "/" + line).exists()) {
				String fromAbout = fromAutoroutePath + "/" + line + "/about.json";
				String toAbout = toAutoroutePath + "/" + line + "/about.json";
				
				JSONParser parser = new JSONParser();
				
				JSONObject fromAboutObject = (JSONObject) parser.parse(FileUtils.fileToString(new File(fromAbout)));
				JSONObject toAboutObject = (JSONObject) parser.parse(FileUtils.fileToString(new File(toAbout)));
				
				JSONObject fromStopSequences = (JSONObject) fromAboutObject.get("stopSequences");
				JSONObject toStopSequences = (JSONObject) toAboutObject.get("stopSequences");
				
				// a stop sequence already drawn in the other GTFS keeps its geojson, under this GTFS's shape id
				for (Object toShapeIdO : toStopSequences.keySet()) {
					String toShapeId = (String) toShapeIdO;
					
					for (Object fromShapeIdO : fromStopSequences.keySet()) {
						String fromShapeId = (String) fromShapeIdO;
						File fromGeojson = new File(fromAutoroutePath + "/" + line + "/" + fromShapeId + ".geojson");
						
						// Stop sequences compare as ordered lists. The first source shape with an
						// equal sequence and an existing geojson is copied, and the search stops.
						if (fromStopSequences.get(fromShapeId).equals(toStopSequences.get(toShapeId)) && fromGeojson.exists()) {
							log.info("tracé repris : " + line + "/" + fromShapeId + " => " + toShapeId);
							FileUtils.copy(fromGeojson, new File(toAutoroutePath + "/" + line + "/" + toShapeId + ".geojson"));
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Trips take shape ids from each line's about.json, and shapes are rebuilt from the geojson
	 * files. The dataset is then written to destGTFSPath, which is returned.
	 */
	public String convertAutorouteToGTFS(String autoroutePath, String destGTFSPath) throws IOException, ParseException, LatitudeException {
		log.info("convertAutorouteToGTFS");
		
		JSONParser jsonParser = new JSONParser();
		
		GeoJSONReaderJTS geoJSONReaderJTS = new GeoJSONReaderJTS();
		
		log.info("mise à jour des shapeIds dans les trips à partir du about.json");
		
		List<String> routeIds = FileUtils.getFolderNamesFromFolder(autoroutePath);
		
		for (String routeId : routeIds) {
			String linePath = autoroutePath + "/" + routeId;
			
			String aboutStr = FileUtils.fileToString(new File(linePath + "/about.json"));
			
			JSONObject aboutObject = (JSONObject) jsonParser.parse(aboutStr);
			JSONObject tripIdsObject = (JSONObject) aboutObject.get("tripIds");
						
			// Listed trips get the shape id of their key. Trips missing from the dataset are
			// ignored, and unlisted trips keep whatever shapeId they had.
			for (Object shapeIdO : tripIdsObject.keySet()) {
				String shapeId = (String) shapeIdO;
				
				JSONArray tripIds = (JSONArray) tripIdsObject.get(shapeId);
				
				for (int t=0; t<tripIds.size(); t++) {
					String tripId = (String) tripIds.get(t);
					
					GTFSTripBean tripBean = gtfsDatasetBean.gtfsTripMap.get(tripId);
					
					if (tripBean != null) {
						tripBean.shapeId = shapeId;
					}
				}
			}
		}
		
		log.info("création des shapes");
		
		// Every previous shape is dropped; only geojson files found under autoroutePath become
		// shapes.
		if (gtfsDatasetBean.gtfsShapeMap != null) {
			gtfsDatasetBean.gtfsShapeMap.clear();
		} else {
			gtfsDatasetBean.gtfsShapeMap = new LinkedHashMap<>();
		}
		
		List<String> geojsonFilePaths = FileUtils.getFilePathsFromFolderRecursively(autoroutePath, "geojson");
		
		log.info(geojsonFilePaths.size() + " geojsons trouvés");
		
		for (String geojsonFilePath : geojsonFilePaths) {
			File geojsonFile = new File(geojsonFilePath);
			// The shape id is the file name without extension, so it must match a tripIds key for
			// trips to point at it. A file name repeated in two folders keeps the last one read.
			String shapeId = geojsonFile.getName().replace(".geojson", "");
			
			List<GeoJSONFeatureBeanJTS> features = geoJSONReaderJTS.readGeoJSON(geojsonFile);
			// A file with other than one feature, or a geometry that is not a LineString, stops
			// the conversion before the GTFS is written.
			if (features.size() != 1) {
				throw new LatitudeException("erreur de format geojson autoroute : 1 seule entité attendue");
			}
			
			GeoJSONFeatureBeanJTS feature = features.get(0);
			
			if (!(feature.geometry instanceof LineString)) {
				throw new LatitudeException("erreur de format geojson autoroute : linestring attendue");
			}
			
			LineString lineString = (LineString) feature.geometry;
			
			GTFSShapeBean shapeBean = new GTFSShapeBean();
			shapeBean.shapeId = shapeId;
			
			for (int p=0; p<lineString.getNumPoints(); p++) {
				Point point = lineString.getPointN(p);
				GTFSShapePointBean pointBean = new GTFSShapePointBean();
				// Sequence starts at 1 and follows the linestring's point order. X is longitude
				// and Y latitude, as in GeoJSON coordinates.
				pointBean.shapePtSequence = p + 1;
				pointBean.shapePtLon = point.getX();
				pointBean.shapePtLat = point.getY();
				shapeBean.gtfsShapePoints.add(pointBean);
			}
			
			log.info("adding shape_id " + shapeId);
			
			gtfsDatasetBean.gtfsShapeMap.put(shapeId, shapeBean);
		}
		
		GTFSFileWriterProxy gtfsFileWriterProxy = new GTFSFileWriterProxy(log, destGTFSPath);
		gtfsFileWriterProxy.writeGTFSDataset(gtfsDatasetBean, false);
			
		return destGTFSPath;
	}
	
	@SuppressWarnings("unchecked")
	private JSONObject createStopObject(GTFSStopBean stopBean, List<String> previousStopIds, List<String> nextStopIds, List<List<String>> paths) {
		JSONObject stopObject = new JSONObject();
		
		stopObject.put("id", stopBean.stopId);
		stopObject.put("name", stopBean.stopName);
		stopObject.put("lat", stopBean.stopLat);
		stopObject.put("lng", stopBean.stopLon);
		stopObject.put("type", "stop");
		
		JSONArray previousArray = new JSONArray();
		
		for (String id : previousStopIds) {
			previousArray.add(id);
		}
		
		stopObject.put("previous", previousArray);
		
		JSONArray nextArray = new JSONArray();
		JSONArray pathArray = new JSONArray();
		
		// paths stays index-aligned with next: entry n describes the way to next stop n. A
		// non-null paths needs at least as many entries as nextStopIds. Callers here pass null, so
		// no pathIds are written.
		for (int n=0; n<nextStopIds.size(); n++) {
			nextArray.add(nextStopIds.get(n));
			
			JSONObject pathObject = new JSONObject();
			pathObject.put("mode", "bus");
			
			if (paths != null) {
				List<String> nextPaths = paths.get(n);
				
				JSONArray nextPathArray = new JSONArray();
				
				for (int p=0; p<nextPaths.size(); p++) {
					nextPathArray.add(nextPaths.get(p));
				}
				pathObject.put("pathIds", nextPathArray);
			}
			
			pathArray.add(pathObject);
		}
		
		stopObject.put("next", nextArray);
		stopObject.put("paths", pathArray);
		
		return stopObject;
	}
	
	private void updateStopObject(JSONObject stopObject, List<String> previousStopIds, List<String> nextStopIds) {
		JSONArray previous = (JSONArray) stopObject.get("previous");
		JSONArray next = (JSONArray) stopObject.get("next");
		
		// Neighbours already listed are not added again.
		for (String id : previousStopIds) {
			if (!previous.contains(id)) {
				previous.add(id);
			}
		}

		// A path object is added only with a new next stop, keeping paths the same length and
		// order as next.
		for (String id : nextStopIds) {
			if (!next.contains(id)) {
				next.add(id);
				JSONArray paths = (JSONArray) stopObject.get("paths");
				
				JSONObject pathObject = new JSONObject();
				pathObject.put("mode", "bus");
				paths.add(pathObject);
			}
		}
		
		stopObject.put("previous", previous);
		stopObject.put("next", next);
	}
}
