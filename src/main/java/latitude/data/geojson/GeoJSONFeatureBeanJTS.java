/*
 * Holds one parsed GeoJSON feature: a JTS geometry plus its properties map.
 */
package latitude.data.geojson;

import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

public class GeoJSONFeatureBeanJTS {
	public Geometry geometry=null;
	public Map<String,Object> properties=new HashMap<>();
}
