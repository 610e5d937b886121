/*
 * Holds one transfer between two stops, with a type and a minimum time.
 */
package latitude.data.gtfs.bean;

public class GTFSTransferBean
{
    public String fromStopId;
    public String toStopId;
    public int transferType;
    public int minTransferTime;
}
