package latitude.data.gtfs.bean;

/**
 *
 * GTFSTripBean.java : Bean de transport contenant les donnes GTFS de Trips.txt
 *
 */
public class GTFSTripBean
{

    public String routeId = "";
    public String serviceId = ""; //pas conditionnel
    public String tripId = "";
    public String tripHeadsign = "";
    public String tripShortName = ""; //conditionnel
    /**
     * getTripList compares this by exact equality, so each direction is queried separately.
     */
    public boolean directionId = false;
    public String blockId = ""; //conditionnel
    public String shapeId = ""; //conditionnel
    public int wheelchairAccessible = 0; //conditionnel
    public int bikesAllowed = 0; //conditionnel
    public String nota = ""; //conditionnel
}
