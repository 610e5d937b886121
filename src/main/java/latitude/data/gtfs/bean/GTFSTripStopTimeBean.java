package latitude.data.gtfs.bean;

/**
 *
 * GTFSTripStopTimeBean.java : Bean de transport contenant les donnes GTFS de StopTime.txt du voyage sous forme de liste (GTFSStopTimeBean)
 *
 */
public class GTFSTripStopTimeBean
{

    /**
     * Times are kept as text. GTFS allows hours past 24 for service after midnight, so they cannot
     * be parsed as a time of day.
     */
    public String arrivalTime = "";
    public String departureTime = "";
    public String stopId = ""; //pas conditionnel
    /**
     * Sort key used by GTFSTripStopTimeComparator.
     */
    public int stopSequence = 0; //pas conditionnel
    public String stopHeadsign = ""; //conditionnel
    public int pickupType = 0; //conditionnel
    public int dropOffType = 0; //conditionnel
    public double shapeDistTraveled = 0; //conditionnel
    public String timepoint = ""; //conditionnel
}
