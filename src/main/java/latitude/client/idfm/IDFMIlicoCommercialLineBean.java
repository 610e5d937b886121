/*
 * Carries one commercial line's ids, names, mode, status, operator and network names, schematic
 * link and colours.
 */
package latitude.client.idfm;

public class IDFMIlicoCommercialLineBean {
	public String idRefLigC;
	public String codeTechnique;
	public String shortName;
	public String name;
	public String mode;
	public boolean active;
	public String schematicMapUrl;
	public String operator;
	public String network;
	public String colorCMYK;
	public String colorHexa;
	public String colorText;
}
