package latitude.data.gtfs.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * GTFSShapeBean.java : Bean de transport contenant les donnes GTFS de Shapes.txt
 *
 */
public class GTFSShapeBean
{

    public String shapeId = "";
    /**
     * Starts as an empty list, so a new shape has no points rather than null.
     */
    public List<GTFSShapePointBean> gtfsShapePoints = new ArrayList<GTFSShapePointBean>();
}
