package latitude.data.gtfs.bean;

/**
 *
 * GTFSStopBean.java : Bean de transport contenant les donnees GTFS de Stops.txt
 *
 */
public class GTFSStopBean
{

    public String stopId = "";
    public String stopCode = ""; //conditionnel
    public String stopName = "";
    public String stopDesc = ""; //conditionnel
    public double stopLat = 0;
    public double stopLon = 0;
    public String zoneId = "";
    public String stopUrl = ""; //conditionnel
    public int locationType = 0; //conditionnel
    public String parentStation = ""; //conditionnel
    public String stopTimezone = ""; //conditionnel    
    public int wheelchairBoarding = 0; //conditionnel
    public String platformCode = "";
    public String sens = "";
    public String city = ""; //pour calculer la ville

    //methodes publiques

    //renvoi l'id "logique" du stop ie l'id au niveau du TC parent ou un identifiant equivalent
    public String getLogicalId()
    {
        //en general...
        if (zoneId.length() > 0)
        {
            // The zone id takes precedence over station type and parent, so stops sharing a zone
            // share a logical id.
            return zoneId;
        }
        // A station (location_type 1) is its own logical stop.
        if (locationType == 1)
        {
            return stopId;
        }
        if (parentStation.length() > 0)
        {
            return parentStation;
        }
        //heuristique : un dernier caractere chiffre ou majuscule est considere comme un suffixe a retirer
        char lastChar = stopId.charAt(stopId.length() - 1);
        // Example: "gare2" and "gareA" both give "gare", while "garea" stays unchanged.
        if (Character.isDigit(lastChar) || Character.isUpperCase(lastChar))
        {
            return (stopId.subSequence(0, stopId.length() - 1)).toString();
        }
        else
        {
            return stopId;
        }
    }
}
