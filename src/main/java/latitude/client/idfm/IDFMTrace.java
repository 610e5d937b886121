/*
 * Gathers shared string constants: lowercase keys in three groups, for commercial lines, for
 * administrative lines and for descriptive fields, plus the uppercase OUI and NON flag values and
 * a GeoJSON file name.
 */
package latitude.client.idfm;

public class IDFMTrace {
	public static String IDREFLIGC = "idrefligc";
	public static String BUS_COM_ID = "bus_com_id";
	public static String OPERATEUR = "operateur";
	public static String CONTRAT = "contrat";
	/**
	 * This key and BUS_ADM_TRACE_EXISTANT contain an accented character, so matching them needs
	 * text read with the same Unicode encoding as this source.
	 */
	public static String BUS_COM_TRACE_EXISTANT = "bus_com_tracé_existant";
	public static String BUS_COM_ILICO = "bus_com_ilico";
	public static String CARTE_LIGNE_COM = "carte_ligne_com";

	public static String IDREFLIGA = "idrefliga";
	public static String BUS_ADM_ID = "bus_adm_id";
	public static String EXPLOITANT = "exploitant";
	public static String BUS_ADM_TRACE_EXISTANT = "bus_adm_tracé_existant";
	public static String BUS_ADM_ILICO = "bus_adm_ilico";
	public static String CARTE_LIGNE_ADM = "carte_ligne_adm";
	public static String BUS_ADM_NB_LIGNES_COM_ILICO = "bus_adm_nb_lignes_com_ilico";
	public static String BUS_ADM_LIGNES_COM = "bus_adm_lignes_com";
	public static String BUS_ADM_NB_LIGNES_COM_GTFS = "bus_adm_nb_lignes_com_gtfs";
	public static String BUS_ADM_LIGNES_COM_GTFS = "bus_adm_lignes_com_gtfs";
	public static String BUS_ADM_SOUS_LIGNES_COM = "bus_adm_sous_lignes_com";

	public static String AUTRE_DOC = "autre_doc";
	public static String COMMENTAIRE = "commentaire";
	/**
	 * BUSADM_ID and BUSCOM_ID differ from BUS_ADM_ID and BUS_COM_ID by one underscore, in both
	 * constant name and value, so use the one whose exact string is expected.
	 */
	public static String BUSADM_ID = "busadm_id";
	public static String CODE_ENT = "code_ent";
	public static String CODE_RES = "code_res";
	public static String CODE_LIG = "code_lig";
	public static String BUSADM_NOM = "busadm_nom";
	public static String BUSCOM_NOM = "buscom_nom";
	public static String DATE_VALID = "date_valid";
	public static String BUSCOM_ID = "buscom_id";
	public static String CODE_GTFS = "code_gtfs";
	public static String NOM_COURT = "nom_court";
	public static String NOM_LONG = "nom_long";
	public static String RESEAU = "reseau";
	public static String RVB = "rvb";
	public static String CMJN = "cmjn";
	public static String HEXA = "hexa";
	public static String TEXT_COLOR = "text_color";
	public static String OUI = "OUI";
	public static String NON = "NON";
	
	public static String actualGeojsonFilename = "trace_actuel.geojson";
}
