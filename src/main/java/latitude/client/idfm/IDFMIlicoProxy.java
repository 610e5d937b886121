/*
 * Downloads the bus line listing from the webservice at most once per cache file and parses it
 * into commercial lines and the administrative lines that group them, then answers lookups over
 * the result. The constructor first builds temporary id-to-name maps for contracts, schematics,
 * operators and networks, then builds commercial lines, then groups, each step resolving
 * references through the maps before it. adminLineMap and contratMap are filled only by the
 * constructor. lineColorMap and textColorMap stay null until loadColorMaps is called.
 */
package latitude.client.idfm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import latitude.command.CommandProxy;
import latitude.data.xml.XMLNodeList;
import latitude.data.xml.XMLUtils;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;
import latitude.utils.DateUtils;

import org.json.simple.parser.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IDFMIlicoProxy extends LatitudeProxy {
	/**
	 * Keyed by the administrative id with its prefix and colons stripped, in document order; a
	 * later group with the same id replaces the earlier one.
	 */
	public Map<String, IDFMIlicoAdminLineBean> adminLineMap;
	/**
	 * Groups administrative lines by contract name in first-seen order; a group whose
	 * responsibility id has no name lands under a null key.
	 */
	public Map<String, List<IDFMIlicoAdminLineBean>> contratMap;

	/**
	 * Keyed by commercial codeTechnique, like textColorMap.
	 */
	public Map<String, String> lineColorMap;
	public Map<String, String> textColorMap;

	private static String urlBase = "https://ilico.iledefrance-mobilites.fr/rest/v2/la/";

	// The webservice response is cached in a file per date and only downloaded when missing
	public IDFMIlicoProxy(LatitudeLogger log, String ilicoDate) throws LatitudeException, ParseException, IOException {
		log.info("Interrogation du webservice Ilico");
		String url = urlBase + "getlist/0/bus/0/xml";
		// Without a date, today's yyyy-MM-dd names the cache file, so the first run of a day
		// downloads and later runs that day reuse the file whatever its content.
		String ilicoResponseFilePath = "c:/temp/ilico-" + (ilicoDate == null ? DateUtils.getDateWithFormat("yyyy-MM-dd") : ilicoDate) + ".xml";
		CommandProxy commandProxy = new CommandProxy(log);

		if (!new File(ilicoResponseFilePath).exists()) {
			commandProxy.curl(url, ilicoResponseFilePath);
		}

		adminLineMap = new LinkedHashMap<String, IDFMIlicoAdminLineBean>();
		contratMap = new LinkedHashMap<String, List<IDFMIlicoAdminLineBean>>();
		
		Map<String, String> responsabilityMap = new HashMap<String, String>();
		Map<String, String> schematicMapMap = new HashMap<String, String>();
		Map<String, String> operatorMap = new HashMap<String, String>();
		Map<String, String> networkMap = new HashMap<String, String>();
		Map<String, IDFMIlicoCommercialLineBean> commercialLineMap = new HashMap<String, IDFMIlicoCommercialLineBean>();
		
		Document doc = XMLUtils.fileToDocument(new File(ilicoResponseFilePath));
		XMLNodeList frames = new XMLNodeList(doc.getElementsByTagName("GeneralFrame"));
		// The response must hold exactly two GeneralFrame elements, the first with responsibility
		// sets, schematic maps and operators, the second with lines, groups and networks; any
		// other count aborts.
		if (frames.size() != 2) {
			throw new LatitudeException("erreur ilico");
		}
		Node frame0 = frames.get(0);
		Node frame1 = frames.get(1);

		// 1- Charger les deux members
		Node members0 = frame0.getChildNodes().item(1);
		Node members1 = frame1.getChildNodes().item(1);
		
		// 2- Charger les ResponsibilitySet, SchematicMap, Operator de frame0
		List<Node> responsabilitySet = XMLUtils.getChildsByName(members0, "ResponsibilitySet");
		List<Node> schematicMap = XMLUtils.getChildsByName(members0, "SchematicMap");
		List<Node> operator = XMLUtils.getChildsByName(members0, "Operator");

		// 3- Charger les Line, GroupOfLines, Network de frame1
		List<Node> lines = XMLUtils.getChildsByName(members1, "Line");
		List<Node> groupOfLines = XMLUtils.getChildsByName(members1, "GroupOfLines");
		List<Node> networks = XMLUtils.getChildsByName(members1, "Network");
		
		// 4- Charger les HashMaps de ResponsibilitySet, SchematicMap, Operator, Network
		// 5- Charger les Line, GroupOfLines
		
		for (Node responsability : responsabilitySet) {
			String id = responsability.getAttributes().getNamedItem("id").getNodeValue();
			String name = XMLUtils.getChildByName(responsability, "Name").getTextContent();
			responsabilityMap.put(id, name);
		}
		for (Node schematic : schematicMap) {
			// Prefix and suffix are stripped so the key can be looked up by idRefLigC; only
			// non-empty image URIs are kept, so lines without one get a null schematicMapUrl.
			String idrefligc = schematic.getAttributes().getNamedItem("id").getNodeValue().replace("FR1:SchematicMap:", "").replace(":LOC", "");
			String imageUri = XMLUtils.getChildByName(schematic, "ImageUri").getTextContent();
			if (imageUri.length() > 0) {
				schematicMapMap.put(idrefligc, imageUri);
			}
		}
		for (Node oper : operator) {
			String id = oper.getAttributes().getNamedItem("id").getNodeValue();
			String name = XMLUtils.getChildByName(oper, "Name").getTextContent();
			operatorMap.put(id, name);
		}
		for (Node netw : networks) {
			String id = netw.getAttributes().getNamedItem("id").getNodeValue();
			String name = XMLUtils.getChildByName(netw, "Name").getTextContent();
			networkMap.put(id, name);
		}

		// All commercial lines must be built before the group loop, since groups attach them by id
		// through commercialLineMap.
		for (Node line : lines) {
			IDFMIlicoCommercialLineBean lineBean = new IDFMIlicoCommercialLineBean();
			// For example "FR1:Line:ABC:" becomes "ABC"; LineRef refs in the group loop get the
			// same normalisation so both sides agree.
			lineBean.idRefLigC = line.getAttributes().getNamedItem("id").getNodeValue().replace("FR1:Line:", "").replace(":", "");
			lineBean.shortName = XMLUtils.getChildByName(line, "ShortName").getTextContent();
			lineBean.name = XMLUtils.getChildByName(line, "Name").getTextContent();
			lineBean.codeTechnique = XMLUtils.getChildByName(line, "PrivateCode").getTextContent();
			lineBean.mode = XMLUtils.getChildByName(line, "TransportMode").getTextContent();
			// Only a status of exactly "active" counts; any other value marks the line inactive.
			lineBean.active = line.getAttributes().getNamedItem("status").getNodeValue().equals("active");
			
			Node operatorRef = XMLUtils.getChildByName(line, "OperatorRef");
			if (operatorRef != null) {
				String ref = operatorRef.getAttributes().getNamedItem("ref").getNodeValue();
				// A ref missing from operatorMap yields null, whereas a line with no OperatorRef
				// element gets "".
				lineBean.operator = operatorMap.get(ref);
			}
			else {
				lineBean.operator = "";
			}
			
			Node representedRef = XMLUtils.getChildByName(line, "RepresentedByGroupRef");
			if (representedRef != null) {
				String ref = representedRef.getAttributes().getNamedItem("ref").getNodeValue();
				lineBean.network = networkMap.get(ref);
			}
			else {
				lineBean.network = "";
			}
			
			lineBean.schematicMapUrl = schematicMapMap.get(lineBean.idRefLigC);
			
			// 7- Charger les Presentation
			Node presentation = XMLUtils.getChildByName(line, "Presentation");
			if (presentation != null) {
				// Colour and TextColour are kept as given; loadColorMaps later compares TextColour
				// with "000000".
				lineBean.colorHexa = XMLUtils.getChildByName(presentation, "Colour").getTextContent();
				lineBean.colorText = XMLUtils.getChildByName(presentation, "TextColour").getTextContent();
			}
			
			// 8- Charger les AlternativePresentation
			Node altPresentation = XMLUtils.getChildByName(line, "AlternativePresentation");
			if (altPresentation != null) {
				// ColourName holds the CMYK text that loadColorMaps reformats.
				lineBean.colorCMYK = XMLUtils.getChildByName(altPresentation, "ColourName").getTextContent();
			}
			
			commercialLineMap.put(lineBean.idRefLigC, lineBean);
		}

		for (Node group : groupOfLines) {
			IDFMIlicoAdminLineBean lineBean = new IDFMIlicoAdminLineBean();
			lineBean.idRefLigA = group.getAttributes().getNamedItem("id").getNodeValue().replace("FR1:GroupOfLines:", "").replace(":", "");
			lineBean.codeAdministratif = XMLUtils.getChildByName(group, "PrivateCode").getTextContent();
			lineBean.nom = XMLUtils.getChildByName(group, "Name").getTextContent();
			lineBean.mode = XMLUtils.getChildByName(group, "TransportMode").getTextContent();
			lineBean.active = group.getAttributes().getNamedItem("status").getNodeValue().equals("active");
			
			String contratId = group.getAttributes().getNamedItem("responsibilitySetRef").getNodeValue();
			lineBean.contrat = responsabilityMap.get(contratId);
			
			Node lineMembers = XMLUtils.getChildByName(group, "members");
			if (lineMembers != null) {
				List<Node> lineRefs = XMLUtils.getChildsByName(lineMembers, "LineRef");
				for (Node lineRef : lineRefs) {
					String idrefligc = lineRef.getAttributes().getNamedItem("ref").getNodeValue().replace("FR1:Line:", "").replace(":", "");
					lineBean.commercialLines.add(commercialLineMap.get(idrefligc));
				}
			}
			
			adminLineMap.put(lineBean.idRefLigA, lineBean);
			
			// The contract's list is created on first sight, so each admin line is appended to the
			// list for its contract.
			if (!contratMap.containsKey(lineBean.contrat)) {
				contratMap.put(lineBean.contrat, new ArrayList<IDFMIlicoAdminLineBean>());
			}
			contratMap.get(lineBean.contrat).add(lineBean);
		}
	}
	
	// Pad 6 to 8 character bus admin codes to 9 digits
	public static String codize (String code) {
		// The checks run in sequence, but after any padding the length is 9, so only one applies;
		// "1234567" becomes "001234567", while lengths under 6 or over 8 come back unchanged.
		if (code.length() == 6) {
			code = "000" + code;
		}
		if (code.length() == 7) {
			code = "00" + code;
		}
		if (code.length() == 8) {
			code = "0" + code;
		}
		return code;
	}

	// Get bus admin Ids from ADMIN lines responses
	public Set<String> getAdminIds() {
		// A LinkedHashSet keeps the admin map's order and folds duplicate administrative codes
		// into one entry.
		Set<String> adminIds = new LinkedHashSet<String>();
		for (Map.Entry<String, IDFMIlicoAdminLineBean> entry : adminLineMap.entrySet()) {
			adminIds.add(entry.getValue().codeAdministratif);
		}
		return adminIds;
	}

	public IDFMIlicoAdminLineBean getActiveAdminLine(String codeAdministratif) {
		for (Map.Entry<String, IDFMIlicoAdminLineBean> entry : adminLineMap.entrySet()) {
			IDFMIlicoAdminLineBean adminLineBean = entry.getValue();
			// Returns the first match in map order; an admin line with no commercial lines is
			// skipped, so running removeInactiveAndNonBusCommercialLines beforehand can make a
			// line unreachable here.
			if (adminLineBean.active && adminLineBean.codeAdministratif.equals(codeAdministratif) && adminLineBean.commercialLines.size() > 0) {
				return adminLineBean;
			}
		}
		return null;
	}

	// Get admin id from COM line code
	public String getAdminIdForComId(String comId) {
		// Only commercial lines attached to some group are searched; if a code appears under
		// several groups the first in map order wins, and no match gives null.
		for (Map.Entry<String, IDFMIlicoAdminLineBean> adminEntry : adminLineMap.entrySet()) {
			for (IDFMIlicoCommercialLineBean comLineBean : adminEntry.getValue().commercialLines) {
				if (comLineBean.codeTechnique.equals(comId)) {
					return adminEntry.getValue().codeAdministratif;
				}
			}
		}
		return null;
	}

	// Load line colors map
	public void loadColorMaps() {
		// Fresh maps each call, so repeated calls rebuild rather than merge; a codeTechnique
		// shared by several lines keeps the values of the last one visited.
		lineColorMap = new HashMap<String, String>();
		textColorMap = new HashMap<String, String>();
		for (Map.Entry<String, IDFMIlicoAdminLineBean> adminEntry : adminLineMap.entrySet()) {
			for (IDFMIlicoCommercialLineBean comLineBean : adminEntry.getValue().commercialLines) {
				if (comLineBean.colorCMYK != null) {
					// For example "CMYK:0 100 50 0" becomes "0/100/50/0".
					lineColorMap.put(comLineBean.codeTechnique, comLineBean.colorCMYK.replace("CMYK:", "").replace(" ", "/"));
				}
				if (comLineBean.colorText != null) {
					// Only exactly "000000" maps to "0/0/0/100"; any other text colour, including
					// lowercase or other formats, maps to "0/0/0/0".
					String textColor = (comLineBean.colorText.equals("000000") ? "0/0/0/100" : "0/0/0/0");
					textColorMap.put(comLineBean.codeTechnique, textColor);
				}
			}
		}
	}
}
