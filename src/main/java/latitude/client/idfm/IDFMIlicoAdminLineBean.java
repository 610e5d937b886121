/*
 * Holds one administrative line and the commercial lines grouped under it, as filled in by the
 * webservice parser, and derives an operator and joined id or name strings from that list.
 */
package latitude.client.idfm;

import java.util.ArrayList;
import java.util.List;

public class IDFMIlicoAdminLineBean {
	public String idRefLigA;
	public String codeAdministratif;
	public String nom;
	public boolean active;
	public String contrat;
	public String mode;
	public List<IDFMIlicoCommercialLineBean> commercialLines = new ArrayList<>();

	public void removeInactiveAndNonBusCommercialLines() {
		// Doomed lines are collected first and removed after the loop, since removing inside the
		// for-each would throw ConcurrentModificationException; a line stays only if it is active
		// and its mode is "bus" in any letter case.
		List<IDFMIlicoCommercialLineBean> toDeleteComs = new ArrayList<>();
		for (IDFMIlicoCommercialLineBean commercialLineBean : commercialLines) {
			if (commercialLineBean.active && commercialLineBean.mode.toLowerCase().equals("bus")) {
				continue;
			}
			toDeleteComs.add(commercialLineBean);
		}
		commercialLines.removeAll(toDeleteComs);
	}

	public String getExploitant() {
		if (commercialLines.size() > 0) {
			return commercialLines.get(0).operator;
		}
		return "";
	}

	public String getIdRefLigCs(String separator) {
		String idRefLigCs = "";
		for (IDFMIlicoCommercialLineBean commercialLineBean : commercialLines) {
			// The separator goes only between entries: ids A and B with "," give "A,B", and an
			// empty list gives "".
			idRefLigCs += (idRefLigCs.length() > 0 ? separator : "") + commercialLineBean.idRefLigC;
		}
		return idRefLigCs;
	}

	public String getBusComNoms(String separator) {
		String names = "";
		for (IDFMIlicoCommercialLineBean commercialLineBean : commercialLines) {
			names += (names.length() > 0 ? separator : "") + commercialLineBean.shortName;
		}
		return names;
	}
}
