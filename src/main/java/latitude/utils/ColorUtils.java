/*
 * Converts colors between text forms: a packed RGB int or an HTML hex string becomes a "r,g,b"
 * decimal string, and a six-digit hex string becomes a rounded "c/m/y/k" percentage string.
 */
package latitude.utils;

import java.awt.Color;

public class ColorUtils {

	/**
	 * Get RGB color from JAVA color as int
	 */
	public static String colorToString(int rgb){

		// Bits above the low 24 are dropped, so 0xFF8000 gives 255, 128 and 0, hence "255,128,0".
		int red = (rgb >> 16) & 0xFF; 
		int green = (rgb >> 8) & 0xFF; 
		int blue = rgb & 0xFF; 
		
		String color = new StringBuilder().append(red).append(",")
		.append(green).append(",")
		.append(blue).toString();

		return color;
	}

	/**
	 * Get the RGB color format "255,255,255" from hexadecimal html value
	 */
	public static String hexToString(String hexa){
		String val = hexa.startsWith("#") ? hexa.substring(1) : hexa;
		
		String color = null;
		// Only six or three digits after the optional '#' are converted; any other length returns
		// null, and a non-hex digit throws NumberFormatException.
		if(val.length()==6){
			Color col = new Color(Integer.valueOf( val.substring( 0, 2 ), 16 ),
								Integer.valueOf( val.substring( 2, 4 ), 16 ),
	                 			Integer.valueOf( val.substring( 4, 6 ), 16 ));
			
			color = new StringBuilder().append(col.getRed()).append(",")
				.append(col.getGreen()).append(",")
				.append(col.getBlue()).toString();
		}
		else if(val.length()==3){
			// each digit is doubled: "abc" is "aabbcc"
			Color col = new Color(Integer.valueOf( val.substring( 0, 1 ), 16 )*17,
					Integer.valueOf( val.substring( 1, 2 ), 16 )*17,
         			Integer.valueOf( val.substring( 2, 3 ), 16 )*17);

			color = new StringBuilder().append(col.getRed()).append(",")
					.append(col.getGreen()).append(",")
					.append(col.getBlue()).toString();
		}
		
		return color;
	}

	/**
	 * Converti une couleur RGB au format hex en cmyk au format "00/00/00/00"
	 */
	public static String rgbToCmyk(String rgbHex){
		String cmykStr = "0/0/0/100";
		
		// No '#' is stripped here, so "#FF0000" falls to the default; "FF0000" gives k=0, c=0,
		// m=1, y=1, hence "0/100/100/0".
		if(rgbHex.length()==6){
			int rgb1 = Integer.valueOf( rgbHex.substring( 0, 2 ), 16);
			int rgb2 = Integer.valueOf( rgbHex.substring( 2, 4 ), 16);
			int rgb3 = Integer.valueOf( rgbHex.substring( 4, 6 ), 16);
			
			float r = ((float) rgb1 / 255);
	        float g = ((float) rgb2 / 255);
	        float b = ((float) rgb3 / 255);
	        float k = 1 - Math.max(r, Math.max(g, b)); 
	        // For black k is 1, so each ratio is 0/0, which is NaN; Math.round turns NaN into 0,
	        // so black still yields "0/0/0/100".
	        float c = (1 - r - k) / (1 - k);
	        float m = (1 - g - k) / (1 - k);
	        float y = (1 - b - k) / (1 - k);
	        
	        int cp = Math.round(c * 100);
			int mp = Math.round(m * 100);
			int yp = Math.round(y * 100);
			int kp = Math.round(k * 100);
			
			cmykStr = new StringBuilder().append(cp).append("/").append(mp).append("/").append(yp).append("/").append(kp).toString();
		}
		
		return cmykStr;
	}
}
