package latitude.data.gtfs.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * GTFSStopTimeBean.java : Bean de transport contenant les donnes GTFS de StopTimes.txt (regroupement des GTFSTripStopTimeBean du txt)
 *
 */
public class GTFSStopTimeBean
{

    public String tripId = "";
    public List<GTFSTripStopTimeBean> gtfsTripStopTimes = new ArrayList<GTFSTripStopTimeBean>();

    /**
     * first() and last() return the ends of the list. They are the trip's ends only once the list
     * is sorted by stopSequence, and both throw on an empty list.
     */
    public GTFSTripStopTimeBean first()
    {
        return gtfsTripStopTimes.get(0);
    }

    public GTFSTripStopTimeBean last()
    {
        return gtfsTripStopTimes.get(gtfsTripStopTimes.size() - 1);
    }

    public int size()
    {
        return gtfsTripStopTimes.size();
    }
}
