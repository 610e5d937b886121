/*
 * Plain mutable holder of two lists of string identifiers and a map from a string key to a string
 * list, filled and read by callers.
 */
package latitude.data.autoroute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutorouteProxyResult {
  
  public List<String> routeIds = new ArrayList<>();
  public List<String> shapeIds = new ArrayList<>();
  public Map<String, List<String>> shapeByRouteMap = new HashMap<>();

}
