package latitude.data.gtfs.bean;

/**
 *
 * GTFSShapePointBean.java : Bean de transport contenant les donnes GTFS de Shapes.txt
 *
 */
public class GTFSShapePointBean
{

    public double shapePtLat = 0;
    public double shapePtLon = 0;
    public int shapePtSequence = 0;
    /**
     * Because this is a primitive, 0 also stands for a missing distance.
     */
    public double shapeDistTraveled = 0; //conditionnel
}
