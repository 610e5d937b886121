/*
 * Loads a GeoJSON FeatureCollection from a file into a list of feature beans that hold JTS
 * geometries. readGeoJSON reads the whole file as text, parses it with json-simple, and builds one
 * bean for each entry of the "features" array. readGeometry switches on the geometry "type" and
 * calls readPoint, readPath or readRing. Each of those turns [x, y] arrays into Coordinates
 * through getCoordinate, and the GeometryFactory created in the constructor builds the shapes.
 * Geometry types it does not recognise throw LatitudeException.
 */
package latitude.data.geojson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import latitude.framework.LatitudeException;
import latitude.framework.LatitudeProxy;
import latitude.utils.FileUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;

public class GeoJSONReaderJTS extends LatitudeProxy {
	public GeoJSONReaderJTS() {
		// Created once in the constructor and used by every read method to build points, lines and
		// rings.
		geometryFactory=new GeometryFactory();
	}
	public List<GeoJSONFeatureBeanJTS> readGeoJSON(File file) throws IOException, LatitudeException, ParseException {
		List<GeoJSONFeatureBeanJTS> features=new ArrayList<>();
		String geojsonStr = FileUtils.fileToString(file);
		final JSONParser parser = new JSONParser();
		// The parser needs the whole text in memory, and the top-level value must be a JSON object
		// whose "features" key holds the array of features.
		final JSONObject geoJSONObject = (JSONObject) parser.parse(geojsonStr);
		final JSONArray featuresArray = (JSONArray)geoJSONObject.get("features");
		for (int f=0;f<featuresArray.size();f++) {
			final JSONObject featureObject = (JSONObject)featuresArray.get(f);
			final JSONObject geometryObject = (JSONObject) featureObject.get("geometry");
			final GeoJSONFeatureBeanJTS featureBean=new GeoJSONFeatureBeanJTS();
			featureBean.geometry=readGeometry(geometryObject);
			final JSONObject propertiesObject = (JSONObject) featureObject.get("properties");
			// A feature without "properties" keeps the bean's empty map.
			if (propertiesObject!=null) {
				// Values are stored as json-simple produced them, so nested values stay JSONObject
				// or JSONArray, and whole numbers arrive as Long.
				for (String key : ((Set<String>)propertiesObject.keySet())) {
					featureBean.properties.put(key,propertiesObject.get(key));
				}
			}
			features.add(featureBean);
		}
		return features;
	}
	public GeometryFactory geometryFactory=null;
	private Geometry readGeometry(JSONObject geometryObject) throws LatitudeException, IOException {
		final String type = (String) geometryObject.get("type");
		final JSONArray coordinates = (JSONArray) geometryObject.get("coordinates");
		Geometry geometry = null;
		// The type names are compared case-sensitively, so "point" falls through to the exception
		// at the end.
		if (type.equals("Point")) {
			geometry=readPoint(coordinates);
		} else if (type.equals("LineString")) {
			geometry=readPath(coordinates);
		} else if (type.equals("MultiLineString")) {
			// Each inner array is one path, and the lines keep the order they have in the file.
			LineString[] lineStrings=new LineString[coordinates.size()];
			for (int c=0;c<coordinates.size();c++) {
				final JSONArray lineStringArray=(JSONArray)coordinates.get(c);
				final LineString lineString=readPath(lineStringArray);
				lineStrings[c]=lineString;
			}
			geometry = geometryFactory.createMultiLineString(lineStrings);
		} else if (type.equals("Polygon")) {
			LinearRing[] linearRings=new LinearRing[coordinates.size()];
			for (int c=0;c<coordinates.size();c++) {
				final JSONArray lineStringArray=(JSONArray)coordinates.get(c);
				final LinearRing linearRing=readRing(lineStringArray);
				linearRings[c]=linearRing;
			}
			// only the outer ring is supported, holes are rejected
			if (linearRings.length>1) {
				throw new LatitudeException("un seul polygon supporté TODO");
			}
			geometry = geometryFactory.createPolygon(linearRings[0]);
		} else {
			throw new LatitudeException("Géométrie "+type+" non reconnue (not yet implemented)");
		}
		return geometry;
	}
	private Coordinate getCoordinate(JSONArray pointCoords) {
		// Only the first two positions are read, so [2.35, 48.85, 35.0] becomes x=2.35, y=48.85
		// and the altitude is dropped. Casting to Number accepts both Long and Double, so [2, 48]
		// also works.
		return new Coordinate(((Number)pointCoords.get(0)).doubleValue(),((Number)pointCoords.get(1)).doubleValue());		
	}
	private Point readPoint(JSONArray pointCoords) {
		return geometryFactory.createPoint(getCoordinate(pointCoords));
	}
	private LineString readPath(JSONArray pointArray) {
		int n=pointArray.size();
		final Coordinate[] coordinates=new Coordinate[n];
		for (int i=0;i<n;i++) {
			final JSONArray pointCoords=(JSONArray)pointArray.get(i);
			coordinates[i]=getCoordinate(pointCoords);
		}
		return geometryFactory.createLineString(coordinates);
	}
	/**
	 * Does the same conversion as readPath but builds a ring, which polygons use as their
	 * boundary.
	 */
	private LinearRing readRing(JSONArray pointArray) {
		int n=pointArray.size();
		final Coordinate[] coordinates=new Coordinate[n];
		for (int i=0;i<n;i++) {
			final JSONArray pointCoords=(JSONArray)pointArray.get(i);
			coordinates[i]=getCoordinate(pointCoords);
		}
		// JTS rejects a ring whose first and last coordinates differ, so each GeoJSON ring must
		// repeat its first position at the end.
		return geometryFactory.createLinearRing(coordinates);
	}
}
