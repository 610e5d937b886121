/*
 * Base class that gives each proxy a console logger, which can be replaced, and a settings map
 * loaded once from the classpath resource /latitude.properties and shared by every subclass.
 */
package latitude.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the proxies: a logger, and the settings read from latitude.properties.
 */
public class LatitudeProxy {

	/**
	 * Static, so loading runs once, when the class is initialized.
	 */
	protected static Map<String, String> config = loadConfig("/latitude.properties");

	protected LatitudeLogger log = new LatitudeLogger();

	private static Map<String, String> loadConfig(String resourcePath) {
		Map<String, String> settings = new HashMap<>();
		Properties properties = new Properties();
		try (InputStream in = LatitudeProxy.class.getResourceAsStream(resourcePath)) {
			// A missing resource leaves the map empty instead of failing.
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			System.err.println("ERREUR : lecture de " + resourcePath + " : " + e.getMessage());
		}
		for (String key : properties.stringPropertyNames()) {
			settings.put(key, properties.getProperty(key));
		}
		return settings;
	}
}
