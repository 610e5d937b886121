/*
 * Merges two GTFS datasets read from disk into one and returns the primary dataset after the
 * secondary's beans have been moved into its maps and lists. merge loads both feeds and picks a
 * strategy. mergeKeepingIds keeps the primary record whenever an id is already present.
 * mergeDuplicatingIds keeps every secondary record, appends "sec" to each secondary id that
 * collides with a primary one, and rewrites the references to it. Both strategies change the beans
 * of both input datasets in place. getServiceIds gathers service ids from calendars and calendar
 * dates together.
 */
package latitude.data.gtfs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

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
import latitude.data.gtfs.bean.GTFSTripStopTimeBean;
import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;

/**
 * GTFSMergeProxy.java : Fusion de deux jeux de données GTFS
 *
 */
public class GTFSMergeProxy extends LatitudeProxy
{

    /**
     * Stores the logger in the inherited log field, which every merge step uses to report
     * progress.
     */
    public GTFSMergeProxy(LatitudeLogger log)
    {
        this.log = log;
    }

    /**
     * Both feeds are fully read before any merging, so a read failure on either path is thrown
     * before anything is changed. true selects the primary-wins merge and false the suffixing one;
     * the returned bean is the primary dataset itself.
     */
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

    /**
     * Adds to the master each slave record whose id the master lacks and leaves master records
     * untouched. Agencies are the exception: a slave agency that shares an id but not a name with
     * the master is added under the suffixed id, and slave routes are pointed at it. Trips, stop
     * times, stops and shapes are copied without rewriting their references.
     */
    private GTFSDatasetBean mergeKeepingIds(GTFSDatasetBean masterDatasetBean, GTFSDatasetBean slaveDatasetBean)
    {
        log.info("Fusion en conservant les ids du master");

        //fusionnage des lignes
        String secSuffix = "sec";

        //agences (on conserve les ids du slave si dans le même tableau)
        Map<String, String> agencyIdMap = new HashMap<>();
        // agencyIdMap must be complete before the route loop reads it. Example: master has A named
        // X; slave has A named Y and B named Z; this gives A to Asec, which is added to the
        // master, and B to B.
        for (Entry<String, GTFSAgencyBean> slaveAgencyEntry : slaveDatasetBean.gtfsAgencyMap.entrySet())
        {
            String slaveAgencyId = slaveAgencyEntry.getKey();
            // Equal names count as the same agency and fall into the keep branch, where
            // putIfAbsent leaves the master's agency in place.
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
                masterDatasetBean.gtfsAgencyMap.putIfAbsent(slaveAgencyId, slaveAgencyEntry.getValue());
            }
        }

        //lignes
        for (Entry<String, GTFSRouteBean> routeEntry : slaveDatasetBean.gtfsRouteMap.entrySet())
        {
            String routeId = routeEntry.getKey();
            // Only routes new to the master are taken, and their agency id is translated through
            // agencyIdMap; an agency id that is not a slave agency key receives null from that
            // lookup.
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
            // Trips and stop times use the same test because both maps are keyed by trip id.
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
        Set<String> masterServiceIds = getServiceIds(masterDatasetBean);
        // masterServiceIds is taken before this loop adds anything, so it holds only the master's
        // own services. Slave calendar dates are therefore kept for services the master does not
        // know in either file, and a service the master already has is dropped from the slave
        // entirely.
        for (Entry<String, GTFSCalendarBean> calendarEntry : slaveDatasetBean.gtfsCalendarMap.entrySet())
        {
            String serviceId = calendarEntry.getKey();
            if (!masterServiceIds.contains(serviceId))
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
                if (!masterServiceIds.contains(serviceId))
                {
                    masterDatasetBean.gtfsCalendarDateList.add(calendarDateBean);
                }
            }
        }

        //fusionnage des shapes
        if (slaveDatasetBean.gtfsShapeMap != null)
        {
            // The master shape map is created only when the slave has shapes.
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
                // Matches on from and to stop ids only and ignores type and time. The scanned list
                // also grows with slave transfers added earlier, so a pair repeated in the slave
                // is added once. Example: the slave has S1 to S2 twice and the master has none,
                // which yields one transfer.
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

    /**
     * Keeps every record of both datasets by giving each secondary id that exists in the primary a
     * suffix and translating each secondary reference. Example: primary stop S1 and secondary
     * stops S1 and S2 become S1 plus S1sec and S2, and a secondary stop time at S1 moves to S1sec.
     */
    private GTFSDatasetBean mergeDuplicatingIds(GTFSDatasetBean primaryDatasetBean, GTFSDatasetBean secondaryDatasetBean) throws LatitudeException
    {
        log.info("Fusion en dupliquant les ids communs");

        //les ids du secondaire deja dans le primaire prennent un suffixe
        String secSuffix = "sec";

        // All id maps are built before any insertion because the primary key sets are views that
        // the loops below grow; if they were built later, the secondary ids would already be
        // present and would all be suffixed.
        Map<String, String> agencyIdMap = duplicatedIdMap(primaryDatasetBean.gtfsAgencyMap.keySet(), secondaryDatasetBean.gtfsAgencyMap.keySet(), secSuffix);
        Map<String, String> stopIdMap = duplicatedIdMap(primaryDatasetBean.gtfsStopMap.keySet(), secondaryDatasetBean.gtfsStopMap.keySet(), secSuffix);
        Map<String, String> routeIdMap = duplicatedIdMap(primaryDatasetBean.gtfsRouteMap.keySet(), secondaryDatasetBean.gtfsRouteMap.keySet(), secSuffix);
        Map<String, String> tripIdMap = duplicatedIdMap(primaryDatasetBean.gtfsTripMap.keySet(), secondaryDatasetBean.gtfsTripMap.keySet(), secSuffix);
        // Both sources count, so a service known to a side only through calendar dates still
        // collides.
        Map<String, String> serviceIdMap = duplicatedIdMap(getServiceIds(primaryDatasetBean), getServiceIds(secondaryDatasetBean), secSuffix);
        Map<String, String> shapeIdMap = new HashMap<>();
        if (secondaryDatasetBean.gtfsShapeMap != null)
        {
            Set<String> primaryShapeIds = primaryDatasetBean.gtfsShapeMap != null ? primaryDatasetBean.gtfsShapeMap.keySet() : new HashSet<String>();
            shapeIdMap = duplicatedIdMap(primaryShapeIds, secondaryDatasetBean.gtfsShapeMap.keySet(), secSuffix);
        }

        //agences
        for (GTFSAgencyBean agencyBean : secondaryDatasetBean.gtfsAgencyMap.values())
        {
            // Uses get for the beans' own ids, which relies on each bean's id field equalling its
            // map key.
            agencyBean.agencyId = agencyIdMap.get(agencyBean.agencyId);
            primaryDatasetBean.gtfsAgencyMap.put(agencyBean.agencyId, agencyBean);
        }

        //arrêts
        for (GTFSStopBean stopBean : secondaryDatasetBean.gtfsStopMap.values())
        {
            stopBean.stopId = stopIdMap.get(stopBean.stopId);
            // References use getOrDefault, so an id that is not a secondary stop key, such as an
            // empty parent station, is kept as written.
            stopBean.parentStation = stopIdMap.getOrDefault(stopBean.parentStation, stopBean.parentStation);
            primaryDatasetBean.gtfsStopMap.put(stopBean.stopId, stopBean);
        }

        //lignes
        for (GTFSRouteBean routeBean : secondaryDatasetBean.gtfsRouteMap.values())
        {
            routeBean.routeId = routeIdMap.get(routeBean.routeId);
            routeBean.agencyId = agencyIdMap.getOrDefault(routeBean.agencyId, routeBean.agencyId);
            primaryDatasetBean.gtfsRouteMap.put(routeBean.routeId, routeBean);
        }

        //offre
        //==> trips
        for (GTFSTripBean tripBean : secondaryDatasetBean.gtfsTripMap.values())
        {
            // Each reference uses the map of its own kind. Example: a secondary trip on a collided
            // route R follows it to Rsec.
            tripBean.tripId = tripIdMap.get(tripBean.tripId);
            tripBean.routeId = routeIdMap.getOrDefault(tripBean.routeId, tripBean.routeId);
            tripBean.serviceId = serviceIdMap.getOrDefault(tripBean.serviceId, tripBean.serviceId);
            tripBean.shapeId = shapeIdMap.getOrDefault(tripBean.shapeId, tripBean.shapeId);
            primaryDatasetBean.gtfsTripMap.put(tripBean.tripId, tripBean);
        }
        //==> stopTimes
        for (GTFSStopTimeBean stopTimeBean : secondaryDatasetBean.gtfsStopTimeMap.values())
        {
            // Re-keying by the translated trip id keeps stop times matched to their trip, and each
            // stop visited is translated too.
            stopTimeBean.tripId = tripIdMap.getOrDefault(stopTimeBean.tripId, stopTimeBean.tripId);
            for (GTFSTripStopTimeBean tripStopTimeBean : stopTimeBean.gtfsTripStopTimes)
            {
                tripStopTimeBean.stopId = stopIdMap.getOrDefault(tripStopTimeBean.stopId, tripStopTimeBean.stopId);
            }
            primaryDatasetBean.gtfsStopTimeMap.put(stopTimeBean.tripId, stopTimeBean);
        }

        //calendars
        for (GTFSCalendarBean calendarBean : secondaryDatasetBean.gtfsCalendarMap.values())
        {
            calendarBean.serviceId = serviceIdMap.get(calendarBean.serviceId);
            primaryDatasetBean.gtfsCalendarMap.put(calendarBean.serviceId, calendarBean);
        }
        for (GTFSCalendarDateBean calendarDateBean : secondaryDatasetBean.gtfsCalendarDateList)
        {
            // get always finds the id here, since getServiceIds put every calendar date service
            // into serviceIdMap.
            calendarDateBean.serviceId = serviceIdMap.get(calendarDateBean.serviceId);
            primaryDatasetBean.gtfsCalendarDateList.add(calendarDateBean);
        }

        //shapes
        if (secondaryDatasetBean.gtfsShapeMap != null)
        {
            if (primaryDatasetBean.gtfsShapeMap == null)
            {
                primaryDatasetBean.gtfsShapeMap = new LinkedHashMap<String, GTFSShapeBean>();
            }
            for (GTFSShapeBean shapeBean : secondaryDatasetBean.gtfsShapeMap.values())
            {
                shapeBean.shapeId = shapeIdMap.get(shapeBean.shapeId);
                primaryDatasetBean.gtfsShapeMap.put(shapeBean.shapeId, shapeBean);
            }
        }

        //transferts
        for (GTFSTransferBean transferBean : secondaryDatasetBean.gtfsTransferList)
        {
            // Both ends are translated; no duplicate check is needed, since collided stops now
            // carry distinct ids.
            transferBean.fromStopId = stopIdMap.getOrDefault(transferBean.fromStopId, transferBean.fromStopId);
            transferBean.toStopId = stopIdMap.getOrDefault(transferBean.toStopId, transferBean.toStopId);
            primaryDatasetBean.gtfsTransferList.add(transferBean);
        }

        return primaryDatasetBean;
    }

    //correspondance id secondaire => id fusionné (suffixé si l'id est aussi dans le primaire)
    private Map<String, String> duplicatedIdMap(Set<String> primaryIds, Set<String> secondaryIds, String suffix)
    {
        Map<String, String> idMap = new HashMap<>();
        for (String id : secondaryIds)
        {
            // Example: primary {A, B} and secondary {B, C} with suffix sec give B to Bsec and C to
            // C; only secondary ids become keys.
            idMap.put(id, primaryIds.contains(id) ? id + suffix : id);
        }
        return idMap;
    }

    //services des calendars et des calendar_dates
    private Set<String> getServiceIds(GTFSDatasetBean datasetBean)
    {
        // Copies the calendar keys into a new set, so adding calendar date services leaves the
        // calendar map unchanged.
        Set<String> serviceIds = new HashSet<>(datasetBean.gtfsCalendarMap.keySet());
        for (GTFSCalendarDateBean calendarDateBean : datasetBean.gtfsCalendarDateList)
        {
            serviceIds.add(calendarDateBean.serviceId);
        }
        return serviceIds;
    }
}
