/*
 * Sorts shape points by shapePtSequence descending, so higher sequences come first; the sign is
 * taken from a subtraction.
 */
package latitude.data.gtfs.bean;

import java.util.Comparator;

/**
 * GTFSShapePointComparator.java : Comparator de GTFSShape (séquence décroissante)
 *
 */
public class GTFSShapePointComparator implements Comparator<GTFSShapePointBean>
{

    @Override
    public int compare(GTFSShapePointBean gtfsShapePoint1, GTFSShapePointBean gtfsShapePoint2)
    {
        return (gtfsShapePoint2.shapePtSequence - gtfsShapePoint1.shapePtSequence);
    }
}
