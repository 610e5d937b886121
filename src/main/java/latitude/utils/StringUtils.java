/*
 * Static string helpers that clean names for geodatabase tables, fields and files, format scales
 * and colours, order line names that mix digits and letters, and fix French place-name
 * capitalization. compareLineNames builds on numerise, which builds on isInteger.
 */
package latitude.utils;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;

public class StringUtils {

    public static String UTF8 = "UTF-8";
    public static String ISO8859 = "ISO-8859-1";
    public static String WINDOWS1252 = "Windows-1252";
    public static String CP1252 = "Cp1252";

    public static String generateUUID() {
	    return UUID.randomUUID().toString();
    }

    public static String makeSafeForGDBTableName(String s) {

		// NFD splits an accented letter into a base letter and a combining mark, so removing
		// non-ASCII afterwards turns "é" into "e" instead of deleting it.
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = s.replaceAll("[^\\p{ASCII}]", "");

		// A leading digit gets an underscore prefix, so "2e-étage" ends up as "_2E_ETAGE".
		if (!s.isEmpty() && Character.isDigit(s.charAt(0))) {
			s = "_" + s;
		}

		s = s.toUpperCase();
		s = s.replace("-", "_");
		s = s.replace("'", "_");
		s = s.replace("\"", "_");
		s = s.replace(",", "_");
		s = s.replace(":", "_");
		s = s.replace("&", "_");
		s = s.replace(".", "_");
		// These run after toUpperCase, so the substituted words stay lower-case: "C++" becomes
		// "Cplusplus".
		s = s.replace("+", "plus");
		s = s.replace("#", "diese");

		s = s.replace("=", "_");
		s = s.replace("(", "_");
		s = s.replace(")", "_");
		s = s.replace("[", "_");
		s = s.replace("]", "_");
		s = s.replace("{", "_");
		s = s.replace("}", "_");

		s = s.replace("\\", "_");
		s = s.replace("/", "_");
		s = s.replace(";", "_");

		s = s.replace(" ", "_");

		return s;
   }

   public static String makeSafeForGDBFieldName(String s) {
		return makeSafeForGDBTableName(s);
   }

   public static String makeSafeForFilename(String s, boolean isShapefile) {
		// Replaces characters that Windows does not allow in file names; for shapefiles, spaces
		// and apostrophes are replaced as well.
		s = s.replace("<", "_");
		s = s.replace(">", "_");
		s = s.replace(":", "_");
		s = s.replace("\"", "_");
		s = s.replace("\\", "_");
		s = s.replace("/", "_");
		s = s.replace("|", "_");
		s = s.replace("?", "_");
		if(isShapefile) {
			s = s.replace(" ", "_");
			s = s.replace("'", "_");
		}
		return s.replace("*", "_");
   }

   public static String xmlAttrKV(String key, String value) {
		return key + "=\"" + value + "\"";
   }

   public static String getRandomRGBColorString() {
		Random random = new Random();
		String result = "";
		// Three random bytes, each written as two lower-case hex digits, give six characters with
		// no leading '#'; a value of 10 becomes "0a" through the padding below.
		for(int i = 0; i < 3; i++) {
			int c = random.nextInt(256);
			String s = Integer.toHexString(c);
			if(s.length() == 1) {
				s = "0"+s;
			}
			result += s;
		}
		return result;
   }

   public static String formatScaleForFilename(double scale) {
		// Splits the scale into thousands and a remainder: 25000 gives "25ke", 2500 gives "2k500e"
		// and 500 gives "0k500e".
		double k = Math.floor(scale/1000.0);
		double reste = scale-(k*1000.0);
		return (int) k + "k" + (reste == 0.0 ? "e" : (int) Math.ceil(reste)+"e");
   }

   public static boolean isInteger(String str) {
		// True only for a non-empty string of digits; a sign or a space makes it false.
		if(str != null && str.length() > 0 && str.matches("\\d*")) {
			return true;
		}
		return false;
   }

   public static int numerise(String lineName) {
		// Returns the leading run of digits as an int: "12" and "12B" both give 12, while "B12"
		// and "" give 0. A run of digits too large for an int throws NumberFormatException.
		if(isInteger(lineName)) {
			return Integer.parseInt(lineName);
		} else if(lineName.length() > 0 && Character.isDigit(lineName.charAt(0))) {
			int n = 0;
			while(n < lineName.length() && Character.isDigit(lineName.charAt(n)) ) {
				n++;
			}
			int number = Integer.parseInt(lineName.substring(0, n));
			return number;
		} else {
			return 0;
    	}
	}

    /**
     * Returns a negative, zero or positive value in the manner of a Comparator.
     */
    public static int compareLineNames(String name1, String name2, boolean lettersBeforeNumbers) {

		int int1 = numerise(name1);
		int int2 = numerise(name2);

		// Names whose leading number is 0, such as "A1" or "0", take the else branch. Both numbers
		// are positive here, so the subtraction cannot overflow: "2" against "10" gives -8, and
		// "12A" against "12B" falls back to string order.
		if(int1 > 0 && int2 > 0) {
			int intComparison = int1-int2;
			if(intComparison == 0) {
				return name1.compareTo(name2);
			} else {
				return intComparison;
			}
		}
		else {
			if(lettersBeforeNumbers) {
				String separationRegex =
					"(?x)                  # verbose regex mode on                    \n" +
					"(?<=                  # Assert that the previous character is... \n" +
					" \\p{L}               # a letter                                 \n" +
					")                     # and                                      \n" +
					"(?=                   # that the next character is...            \n" +
					" \\p{N}               # a digit.                                 \n" +
					")                     #                                          \n" +
					"|                     # Or                                       \n" +
					"(?<=\\p{N})(?=\\p{L}) # vice versa";

				String[] splitArray1 = name1.split(separationRegex);
				String[] splitArray2 = name2.split(separationRegex);

				// Each name is split where a letter meets a digit, so "T3" becomes [T, 3]. With
				// equal prefixes the numeric parts are compared, which puts "T3" before "T10".
				if(splitArray1.length >= 2 && splitArray2.length >= 2) {
					if(splitArray1[0].equals(splitArray2[0])) {
						return Integer.valueOf(numerise(splitArray1[1])).compareTo(numerise(splitArray2[1]));
					}
					else {
						return splitArray1[0].compareTo(splitArray2[0]);
					}
				}
				return name1.compareTo(name2);
			}
			else {
				// A name with a positive leading number sorts before a name without one.
				if(int1 > 0) return -1;
				else if(int2 > 0) return 1;
				else return name1.compareTo(name2);
			}
    	}
    }

    public static boolean isCapitalString(String s) {
		// True when no character is a lower-case letter, so digits, punctuation and the empty
		// string all count as capital.
		for(int i = s.length()-1; i >= 0; i--) {
			char c = s.charAt(i);
			if(Character.getType(c) == Character.LOWERCASE_LETTER) return false;
		}
		return true;
    }

    public static String toLowerCaseCapitalized(String str) {

		// Lower-cases with French rules and then capitalizes each space-separated word. The loop
		// also capitalizes the letter after an apostrophe or hyphen, so "SAINT-DENIS" becomes
		// "Saint-Denis".
		String s = WordUtils.capitalize(str.toLowerCase(Locale.FRANCE));

		StringBuilder sb = new StringBuilder(s);
		for(int i = 0; i < sb.length()-1; i++) {
			if(sb.charAt(i) == '\'' || sb.charAt(i) == '-') {
				sb.setCharAt(i+1, Character.toUpperCase(s.charAt(i+1)));
			}
		}

		s = sb.toString();

		// Puts French particles and accents back in lower case: "GARE DE L'EST" arrives here as
		// "Gare De L'Est" and leaves as "Gare de l'Est". The replacements match only with the
		// surrounding spaces or hyphens.
		s = s.replace("Gare De L'", "Gare de l'");
		s = s.replaceAll("Gare D(?=(e|u|es) |')", "Gare d");
		s = s.replaceAll("Porte D(?=(e|u|es) |')", "Porte d");
		s = s.replace(" Rer", " RER");
		s = s.replace(" D'", " d'");
		s = s.replace("Metro", "Métro");
		s = s.replace("Hopital", "Hôpital");
		s = s.replace("Hotel", "Hôtel");
		s = s.replace("Liberte", "Liberté");
		s = s.replace("Republique", "République");
		s = s.replace("Republique", "République");
		s = s.replace("-Sous-", "-sous-");
		s = s.replace("-Sur-", "-sur-");
		s = s.replace("-En-", "-en-");
		s = s.replace("-Lès-", "-lès-");
		s = s.replace("-Le-", "-le-");
		s = s.replace("-La-", "-la-");
		s = s.replace("-Les-", "-les-");
		s = s.replace("-D-", "-du-");
		s = s.replace("-De-", "-de-");
		s = s.replace("-Des-", "-des-");
		s = s.replace("-D'", "-d'");
		s = s.replace(" Du ", " du ");
		s = s.replace(" De ", " de ");
		s = s.replace(" Des ", " des ");
		s = s.replace(" En ", " en ");
		s = s.replace(" Les ", " les ");
		s = s.replace(" Le ", " le ");
		s = s.replace(" La ", " la ");
		
		return s;
    }

    
    public static String[] wordWrap(String sentence, int maxCharsByLine) {
		// The semicolon marks the wrap points, so any semicolon already in the sentence also
		// starts a new line.
		String wrapped = WordUtils.wrap(sentence, maxCharsByLine, ";", false);
		return wrapped.split(";");
    }

    public static String[] splitByString(String toSplit, String separator) {
    	// Splits only at the first occurrence: "a::b::c" split on "::" gives [a, b::c], and
    	// without the separator the result has one element.
    	boolean hasSeparator = toSplit.contains(separator);
    	if(hasSeparator) {
    		String before = toSplit.substring(0, toSplit.indexOf(separator));
    		String after = toSplit.substring(toSplit.indexOf(separator) + separator.length());
    		return new String[] {before, after};
    	} else {
    		return new String[] {toSplit};
    	}
    }

    public static boolean startsWithVowel(String a) {
		String vowels = "aeiouéèê";
		// Compares the lower-cased first character, so "École" counts as starting with a vowel; an
		// empty string throws StringIndexOutOfBoundsException.
		if(vowels.indexOf(Character.toLowerCase(a.charAt(0))) != -1) return true;
		return false;
    }

    public static String replaceLast(String text, String regex, String replacement) {
		// The negative lookahead accepts only a match with no later match after it, and (?s) lets
		// it look across newlines: replaceLast("a-b-c", "-", "+") gives "a-b+c".
		return text.replaceFirst("(?s)"+regex+"(?!.*?"+regex+")", replacement);
    }
    

}
