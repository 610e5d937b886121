/*
 * Describes one service: its id, a name, the weekdays it runs, holiday and school-period tags and
 * a boolean array, with a day-code string and a one-line description built from them.
 */
package latitude.data.gtfs.bean;

/**
 * GTFSServiceBean.java : Bean de transport décrivant un service (jours de circulation et tags)
 */
public class GTFSServiceBean
{
    public static int SERVICE_TYPE_ANNUEL = 1;
    public static int SERVICE_TYPE_SCOLAIRE = 2;
    public static int SERVICE_TYPE_ETE = 3;

    public String serviceId;
    public String name;
    public boolean monday = false, tuesday = false, wednesday = false, thursday = false, friday = false, saturday = false, sunday = false, isDaysSet = false;
    public boolean bankHolidayTag = false;
    public boolean noBankHolidayTag = false;
    public boolean schoolHolidaysTag = false, scholarTag = false, summerTag = false; 
    public boolean binary[];

    public String getDays()
    {
        // Concatenates one code per set day, in week order. Example: monday and friday set gives
        // LV; sunday alone gives D.
        return (monday?"L":"") + (tuesday?"Ma":"") + (wednesday?"Me":"") + (thursday?"J":"") + (friday?"V":"") + (saturday?"S":"") + (sunday?"D":"");
    }
    
    public String getFullDescription()
    {
    	return getDays() + "  bankHolidayTag=" + bankHolidayTag + " noBankHolidayTag=" + noBankHolidayTag + " schoolHolidaysTag=" + schoolHolidaysTag + " scholarTag=" + scholarTag + " summerTag=" + summerTag;
    }
}
