package latitude.data.gtfs.bean;

/**
 *
 * GTFSFeedInfoBean.java : Bean de transport contenant les donnes GTFS de Feed_info.txt
 *
 */
public class GTFSFeedInfoBean
{
    /**
     * Unlike the other beans, these fields default to null.
     */
    public String feedPublisherName;
    public String feedPublisherUrl;
    public String feedLang;
    public String feedStartDate;
    public String feedEndDate;
    public String feedVersion;
    public String feedContactEmail;
    public String feedContactUrl;
}
