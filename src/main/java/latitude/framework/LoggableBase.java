package latitude.framework;

/**
 * Base of the classes that log through a shared console logger.
 */
public class LoggableBase {

	protected static LatitudeLogger log = new LatitudeLogger();
}
