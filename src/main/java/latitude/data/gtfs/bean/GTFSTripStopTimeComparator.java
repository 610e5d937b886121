/*
 * Sorts trip stop times by stopSequence ascending, so 1 comes before 2; the sign is taken from a
 * subtraction.
 */
package latitude.data.gtfs.bean;

import java.util.Comparator;

/**
 * GTFSTripStopTimeComparator.java : Comparator des GTFSTripStopTimeBean
 *
 */
public class GTFSTripStopTimeComparator implements Comparator<GTFSTripStopTimeBean>
{

    @Override
    public int compare(GTFSTripStopTimeBean gtfsTripStopTime1, GTFSTripStopTimeBean gtfsTripStopTime2)
    {
        return (gtfsTripStopTime1.stopSequence - gtfsTripStopTime2.stopSequence);
    }
}
