package latitude.utils;

public class DoubleUtils {
	/**
	 * This is the mean radius in metres, so distanceLngLat returns metres.
	 */
	public static double EARTH_RADIUS = 6371000;
	
	/*
	 * Check if a is about b with x precision
	 */
	public static boolean isAbout(double a, double b, double precision){
		// The bounds are strict: a equal to b ± precision returns false.
		if(a>(b-precision) && a<(b+precision))
			return true;
		else
			return false;
	}

	/*
	 * Check if a is between min and max
	 */
	public static boolean isBetweenOrEqual(double a, double min, double max){
		if(a>=min && a<=max)
			return true;
		else
			return false;
	}

	/*
	 * Get the rotation x coordinate from a and b, knowing an angle
	 */
	public static double rotateX(double a, double b, double angle){
		// The angle is in radians. With rotateY, this turns the point clockwise, so (1, 0) at π/2
		// becomes about (0, -1).
		return a*Math.cos(angle)+b*Math.sin(angle);
	}
	
	/*
	 * Get the rotation y coordinate from a and b, knowing an angle
	 */
	public static double rotateY(double a, double b, double angle){
		return -a*Math.sin(angle)+b*Math.cos(angle);
	}
	
	/*
	 * Get the radian angle from degree angle
	 */
	public static double degreeToRadian(double a){
		return a*Math.PI/180;
	}

	/*
	 * Get the degree angle from radian angle
	 */
	public static double radianToDegree(double a){
		return a*180/Math.PI;
	}
	
	/*
	 * Normalize an angle between -180/+180 
	 */
	public static double normalizeDegreeAngle(double a){
		// The result lies in (-180, 180]: -180 becomes 180, and 540 becomes 180.
		while(a<=-180)
			a+=360;
		
		while(a > 180)
			a-=360;
		
		return a;
	}
	
	public static double dmsToDecimalDegrees(String a){
		// The expected form is 48°51'24"N, which gives 48 + (51*60 + 24)/3600 ≈ 48.8567. A missing
		// ° or ' mark throws ArrayIndexOutOfBoundsException.
		String[] degreesAndRest = a.split("°", -1);
		String[] minutesAndSeconds = degreesAndRest[1].split("'",-1);
		
		double degrees = Double.parseDouble(degreesAndRest[0]);
		double minutes = Double.parseDouble(minutesAndSeconds[0]);
		double seconds = Double.parseDouble(minutesAndSeconds[1].replace("\"", "").replaceAll("[a-zA-Z]", ""));
		
		double decimal = (minutes*60+seconds)/3600;
		double decimalDegrees = Math.abs(degrees)+decimal;
		// south, west (ouest) or a negative degree value
		if (a.trim().startsWith("-") || minutesAndSeconds[1].toUpperCase().matches(".*[SWO].*")) {
			decimalDegrees = -decimalDegrees;
		}

		return decimalDegrees;
	}

	/**
	 * Arrondi d'un double à x chiffres après la virgule
	 */
	public static String roundToDecimal(double value, int numberOfDecimal){
	    // Double.toString drops trailing zeros, so (3.14159, 2) gives "3.14" but (2.5, 2) gives
	    // "2.5".
	    return ""+Math.round(value * Math.pow(10, numberOfDecimal)) / Math.pow(10, numberOfDecimal);
	}
	
	/*
	 * Get the geographic angle from arithmetic one
	 */
	public static double geographicToArithmetic(double a){
		// The mapping -a + 90 is its own inverse and works in both directions: 0 gives 90 and 90
		// gives 0.
		return -a+90;
	}

	public static double square(double a){
		return a*a;
	}
	
	public static double squareDistance(double x1, double y1, double x2, double y2){
		return square(y2-y1)+square(x2-x1);
	}
	
	public static double distance(double x1, double y1, double x2, double y2){
		return Math.sqrt(squareDistance(x1, y1, x2, y2));
	}
	
	/**
	 * Calcul de distance en mettes entre deux paires de lng et lat en degré.
	 *    Haversine formula:
	 *	  R = earth’s radius (mean radius = 6,371km)
	 *	  Δlat = lat2− lat1
	 *	  Δlong = long2− long1
	 *	  a = sin²(Δlat/2) + cos(lat1).cos(lat2).sin²(Δlong/2)
	 *	  c = 2.atan2(√a, √(1−a))
	 *	  d = R.c
	 */
	public static double distanceLngLat(double lon1, double lat1, double lon2, double lat2) { 
		// Longitude comes before latitude in the arguments, and both are in degrees.
		double dLat = degreeToRadian(lat2 - lat1);
		double dLon = degreeToRadian(lon2 - lon1);

		double a = Math.sin(dLat/2) 
				* Math.sin(dLat/2)
				+ Math.cos(degreeToRadian(lat1)) 
				* Math.cos(degreeToRadian(lat2)) 
				* Math.sin(dLon/2) * Math.sin(dLon/2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = EARTH_RADIUS * c; // Distance in m

		return d;
	}
	
	public static double reduceDigits(double a, int nDigitsAfterComma){
		double m = Math.pow(10, nDigitsAfterComma);
		return Math.round(a*m)/m;
	}
}
