/*
 * Reports the library version through one shared instance whose toString gives "1.17.0 SNAPSHOT";
 * running main prints that string.
 */
package org.locationtech.jts;

public class JTSVersion {

  public static void main(String[] args)
  {
    System.out.println( CURRENT_VERSION );
  }
  
  public static final JTSVersion CURRENT_VERSION = new JTSVersion();
 
  public static final int MAJOR = 1;
  public static final int MINOR = 17;
  public static final int PATCH = 0;
  private static final String RELEASE_INFO = "SNAPSHOT";
  
  /**
   * The private constructor makes CURRENT_VERSION the only instance.
   */
  private JTSVersion() {

  }

  public int getMajor() {
    return MAJOR;
  }

  public int getMinor() {
    return MINOR;
  }

  public int getPatch() {
    return PATCH;
  }

  @Override
  public String toString() {
    String ver =  Integer.toString(MAJOR) + "." + Integer.toString(MINOR) + "." + Integer.toString(PATCH);
    // An empty release tag leaves just the three numbers, such as "1.17.0".
    if (RELEASE_INFO != null && RELEASE_INFO.length() > 0) {
      ver += " " + RELEASE_INFO;
    }
    return ver; 
  }
}
