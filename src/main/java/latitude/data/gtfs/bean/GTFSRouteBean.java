package latitude.data.gtfs.bean;

/**
 *
 * GTFSRouteBean.java : Bean de transport contenant les donnes GTFS de Routes.txt
 *
 */
public class GTFSRouteBean
{

    public String routeId = "";
    public String agencyId = "";
    public String routeShortName = "";
    public String routeLongName = "";
    public String routeDesc = "";
    /**
     * GTFS route_type code. The default 0 is the tram or light-rail code.
     */
    public int routeType = 0;
    public String routeUrl = "";
    public String routeColor = "";
    public String routeTextColor = "";
}
