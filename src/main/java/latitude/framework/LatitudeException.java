package latitude.framework;

/**
 * Exception of the latitude programs, with a message for the user.
 */
public class LatitudeException extends Exception {

	private static final long serialVersionUID = 1L;

	public LatitudeException(String message) {
		super(message);
	}
}
