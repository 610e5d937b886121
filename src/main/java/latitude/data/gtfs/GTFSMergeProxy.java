package latitude.data.gtfs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import latitude.data.gtfs.bean.GTFSAgencyBean;
import latitude.data.gtfs.bean.GTFSCalendarBean;
import latitude.data.gtfs.bean.GTFSCalendarDateBean;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.data.gtfs.bean.GTFSRouteBean;
import latitude.data.gtfs.bean.GTFSShapeBean;
import latitude.data.gtfs.bean.GTFSStopBean;
import latitude.data.gtfs.bean.GTFSStopTimeBean;
import latitude.data.gtfs.bean.GTFSTransferBean;
import latitude.data.gtfs.bean.GTFSTripBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;

/**
 * GTFSMergeProxy.java : Fusion de deux jeux de données GTFS
 *
 */
public class GTFSMergeProxy extends LatitudeProxy
{

    public GTFSMergeProxy(LatitudeLogger log)
    {
        this.log = log;
    }

    public GTFSDatasetBean merge(String primaryGTFSPath, String secondaryGTFSPath, boolean dissolveCommonIds) throws LatitudeException, IOException
    {
        //lecture du réseau principal
        log.info("Chargement du GTFS : " + primaryGTFSPath);
        GTFSFileReaderProxy primaryReaderProxy = new GTFSFileReaderProxy(log, primaryGTFSPath);
        GTFSDatasetBean primaryDatasetBean = primaryReaderProxy.loadGTFSDataset();

        //lecture du réseau secondaire
        log.info("Chargement du GTFS : " + secondaryGTFSPath);
        GTFSFileReaderProxy secondaryReaderProxy = new GTFSFileReaderProxy(log, secondaryGTFSPath);
        GTFSDatasetBean secondaryDatasetBean = secondaryReaderProxy.loadGTFSDataset();

        //fusionnage
        GTFSDatasetBean mergedDatasetBean;
        if (dissolveCommonIds)
        {
            mergedDatasetBean = mergeKeepingIds(primaryDatasetBean, secondaryDatasetBean);
        }
        else
        {
            mergedDatasetBean = mergeDuplicatingIds(primaryDatasetBean, secondaryDatasetBean);
        }
        return mergedDatasetBean;
    }

    private GTFSDatasetBean mergeKeepingIds(GTFSDatasetBean masterDatasetBean, GTFSDatasetBean slaveDatasetBean)
    {
        log.info("Fusion en conservant les ids du master");

        //fusionnage des lignes
        String secSuffix = "sec";

        //agences (on conserve les ids du slave si dans le même tableau)
        Map<String, String> agencyIdMap = new HashMap<>();
        for (Entry<String, GTFSAgencyBean> slaveAgencyEntry : slaveDatasetBean.gtfsAgencyMap.entrySet())
        {
            String slaveAgencyId = slaveAgencyEntry.getKey();
            if (masterDatasetBean.gtfsAgencyMap.containsKey(slaveAgencyId)
                    && !slaveAgencyEntry.getValue().agencyName.equals(masterDatasetBean.gtfsAgencyMap.get(slaveAgencyId).agencyName))
            {
                //on renomme si l'id slave est déjà dans le master et que le nom est différent
                String suffixedAgencyId = slaveAgencyId + secSuffix;
                slaveAgencyEntry.getValue().agencyId = suffixedAgencyId;
                masterDatasetBean.gtfsAgencyMap.put(suffixedAgencyId, slaveAgencyEntry.getValue());
                agencyIdMap.put(slaveAgencyId, suffixedAgencyId);
            }
            else
            {
                //on conserve
                agencyIdMap.put(slaveAgencyId, slaveAgencyId);
            }
        }

        //lignes
        for (Entry<String, GTFSRouteBean> routeEntry : slaveDatasetBean.gtfsRouteMap.entrySet())
        {
            String routeId = routeEntry.getKey();
            if (!masterDatasetBean.gtfsRouteMap.containsKey(routeId))
            {
                //conservation de ce qui n'est pas dans le master                
                routeEntry.getValue().agencyId = agencyIdMap.get(routeEntry.getValue().agencyId);
                masterDatasetBean.gtfsRouteMap.put(routeId, routeEntry.getValue());
            }
        }

        //offre 
        //==> trips
        for (Entry<String, GTFSTripBean> tripEntry : slaveDatasetBean.gtfsTripMap.entrySet())
        {
            String tripId = tripEntry.getKey();
            if (!masterDatasetBean.gtfsTripMap.containsKey(tripId))
            {
                //conservation de ce qui n'est pas dans le master
                masterDatasetBean.gtfsTripMap.put(tripId, tripEntry.getValue());
            }
        }
        //==> stopTimes
        for (Entry<String, GTFSStopTimeBean> stopTimeEntry : slaveDatasetBean.gtfsStopTimeMap.entrySet())
        {
            String tripId = stopTimeEntry.getKey();
            if (!masterDatasetBean.gtfsStopTimeMap.containsKey(tripId))
            {
                //conservation de ce qui n'est pas dans le master
                masterDatasetBean.gtfsStopTimeMap.put(tripId, stopTimeEntry.getValue());
            }
        }

        //fusionnage des arrêts
        for (Entry<String, GTFSStopBean> stopEntry : slaveDatasetBean.gtfsStopMap.entrySet())
        {
            String stopId = stopEntry.getKey();
            if (!masterDatasetBean.gtfsStopMap.containsKey(stopId))
            {
                //conservation de ce qui n'est pas dans le master
                masterDatasetBean.gtfsStopMap.put(stopId, stopEntry.getValue());
            }
        }

        //fusionnage des calendars
        for (Entry<String, GTFSCalendarBean> calendarEntry : slaveDatasetBean.gtfsCalendarMap.entrySet())
        {
            String serviceId = calendarEntry.getKey();
            if (!masterDatasetBean.gtfsCalendarMap.containsKey(serviceId))
            {
                //conservation de ce qui n'est pas dans le master
                masterDatasetBean.gtfsCalendarMap.put(serviceId, calendarEntry.getValue());
            }
        }
        if (slaveDatasetBean.gtfsCalendarDateList != null)
        {
            if (masterDatasetBean.gtfsCalendarDateList == null)
            {
                masterDatasetBean.gtfsCalendarDateList = new ArrayList<GTFSCalendarDateBean>();
            }
            for (GTFSCalendarDateBean calendarDateBean : slaveDatasetBean.gtfsCalendarDateList)
            {
                String serviceId = calendarDateBean.serviceId;
                //conservation de ce qui n'est pas dans le master
                if (!masterDatasetBean.gtfsCalendarMap.containsKey(serviceId))
                {
                    masterDatasetBean.gtfsCalendarDateList.add(calendarDateBean);
                }
            }
        }

        //fusionnage des shapes
        if (slaveDatasetBean.gtfsShapeMap != null)
        {
            if (masterDatasetBean.gtfsShapeMap == null)
            {
                masterDatasetBean.gtfsShapeMap = new HashMap<String, GTFSShapeBean>();
            }
            for (Entry<String, GTFSShapeBean> shapeEntry : slaveDatasetBean.gtfsShapeMap.entrySet())
            {
                String shapeId = shapeEntry.getKey();
                //conservation de ce qui n'est pas dans le master
                if (!masterDatasetBean.gtfsShapeMap.containsKey(shapeId))
                {
                    masterDatasetBean.gtfsShapeMap.put(shapeId, shapeEntry.getValue());
                }
            }
        }

        //fusionnage des transferts
        if (slaveDatasetBean.gtfsTransferList != null)
        {
            if (masterDatasetBean.gtfsTransferList == null)
            {
                masterDatasetBean.gtfsTransferList = new ArrayList<GTFSTransferBean>();
            }
            for (GTFSTransferBean transferBean : slaveDatasetBean.gtfsTransferList)
            {
                //ajout si pas dans le master
                boolean existsInMaster = false;
                for (GTFSTransferBean masterTransferBean : masterDatasetBean.gtfsTransferList)
                {
                    if (masterTransferBean.fromStopId.equals(transferBean.fromStopId)
                            && masterTransferBean.toStopId.equals(transferBean.toStopId))
                    {
                        existsInMaster = true;
                        break;
                    }
                }
                if (!existsInMaster)
                {
                    masterDatasetBean.gtfsTransferList.add(transferBean);
                }
            }
            return masterDatasetBean;
        }
        else
        {
            return masterDatasetBean;
        }
    }

    private GTFSDatasetBean mergeDuplicatingIds(GTFSDatasetBean primaryDatasetBean, GTFSDatasetBean secondaryDatasetBean) throws LatitudeException
    {
        throw new LatitudeException("mergeDuplicatingIds not yet implemented");
    }
}
