package latitude.data.gtfs.bean;

/**
 *
 * GTFSCalendarBean.java : Bean de transport contenant les donnes GTFS de Calendar.txt
 *
 */
public class GTFSCalendarBean
{

    public String serviceId = "";
    public boolean monday = false;
    public boolean tuesday = false;
    public boolean wednesday = false;
    public boolean thursday = false;
    public boolean friday = false;
    public boolean saturday = false;
    public boolean sunday = false;
    public String startDate = ""; //yyyyMMdd
    public String endDate = ""; //yyyyMMdd
}
