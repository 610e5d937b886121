package latitude.framework;

/**
 * Base of the console programs of latitude.application: their static main methods log through log.
 */
public abstract class LatitudeConsoleApplication extends LoggableBase {
}
