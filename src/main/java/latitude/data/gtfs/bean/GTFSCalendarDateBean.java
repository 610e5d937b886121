package latitude.data.gtfs.bean;

/**
 *
 * GTFSCalendarDateBean.java : Bean de transport contenant les donnes GTFS de Calendar_dates.txt
 *
 */
public class GTFSCalendarDateBean
{

    public String serviceId = "";
    public String date = "";
    /**
     * Defaults to 1, the GTFS code for service added on this date.
     */
    public int exceptionType = 1;
}
