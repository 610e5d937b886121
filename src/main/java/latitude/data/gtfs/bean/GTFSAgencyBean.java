package latitude.data.gtfs.bean;

/**
 *
 * GTFSAgencyBean.java : Bean de transport contenant les donnes GTFS de Agency.txt
 *
 */
public class GTFSAgencyBean
{

    /**
     * Fields start as empty strings rather than null.
     */
    public String agencyId = "";
    public String agencyName = "";
    public String agencyUrl = "";
    public String agencyTimezone = "";
    public String agencyLang = "";
    public String agencyPhone = "";
    public String agencyFareUrl = "";
    public String agencyEmail = "";
}
