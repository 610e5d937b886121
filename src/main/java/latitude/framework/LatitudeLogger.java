package latitude.framework;

/**
 * Console logger of the latitude programs.
 */
public class LatitudeLogger {

	public void info(String message) {
		System.out.println(message);
	}

	public void warn(String message) {
		System.out.println("ATTENTION : " + message);
	}

	public void error(String message) {
		System.err.println("ERREUR : " + message);
	}

	/**
	 * Log a heading line
	 */
	public void title(String message) {
		System.out.println("=== " + message + " ===");
	}

	/**
	 * Log an exception with its stack trace
	 */
	public void ex(Exception e) {
		error(String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
}
