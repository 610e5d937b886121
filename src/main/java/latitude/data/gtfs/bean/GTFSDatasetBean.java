/*
 * Holds one GTFS feed in memory, with most files as maps keyed by id and calendar dates and
 * transfers as lists, and offers lookups and pruning on them. Lookups either index these maps or
 * scan them. The keep methods replace a map with one built from the chosen ids, and the delete
 * methods remove entries in place. Pruning one kind leaves the other kinds alone, except that
 * stops take their transfers with them and trips take their stop times.
 */
package latitude.data.gtfs.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 *
 * GTFSDatasetBean.java : Bean de transport compilant les donnes des fichiers GTFS d'un jeu de données
 */
public class GTFSDatasetBean
{
    //conditionnels : a gerer en fonction du du contenu du compress GTFS
    //==> doit etre gere par le lecteur de fichiers GTFS    
    public List<GTFSFeedInfoBean> gtfsFeedInfos;

    public Map<String, GTFSAgencyBean> gtfsAgencyMap; //ids agences
    public Map<String, GTFSStopBean> gtfsStopMap; //ids arrets
    public Map<String, GTFSRouteBean> gtfsRouteMap; //ids lignes
    public Map<String, GTFSTripBean> gtfsTripMap; //ids voyages
    public Map<String, GTFSShapeBean> gtfsShapeMap; //ids shapes
    /**
     * Keyed by trip id: one bean holds the whole stop list of one trip.
     */
    public Map<String, GTFSStopTimeBean> gtfsStopTimeMap; //ids voyages
    public Map<String, GTFSCalendarBean> gtfsCalendarMap; //ids services
    /**
     * Several rows per service, so a list rather than a map.
     */
    public List<GTFSCalendarDateBean> gtfsCalendarDateList;
    public List<GTFSTransferBean> gtfsTransferList;

    //table des services
    public Map<String, GTFSServiceBean> gtfsServiceMap;

    //raccourcis : methodes d'acces facilitees
    public String getAgencyName(String agencyId)
    {
        // Falls back to UNKNOWN_AGENCY when the map is null or empty, or lacks the id.
        if (gtfsAgencyMap != null && gtfsAgencyMap.size() > 0 && gtfsAgencyMap.containsKey(agencyId))
        {
            return gtfsAgencyMap.get(agencyId).agencyName;
        }
        else
        {
            return "UNKNOWN_AGENCY";
        }
    }

    public String getAgencyNameByLineName(String lineName)
    {
        // Uses the first route whose short name matches; with no match, a null agency id is passed
        // on to getAgencyName.
        GTFSRouteBean routeBean = gtfsRouteMap.get(getRouteId(lineName));
        return getAgencyName(routeBean != null ? routeBean.agencyId : null);
    }

    public String getStopCode(String stopId)
    {
        GTFSStopBean stopBean = gtfsStopMap.get(stopId);
        if (stopBean != null)
        {
            return stopBean.stopCode;
        }
        return null;
    }

    public String getStopId(String stopCode)
    {
        // Linear scan that returns the first stop with that code in map iteration order.
        for (Entry<String, GTFSStopBean> stopEntry : gtfsStopMap.entrySet())
        {
            if (stopEntry.getValue().stopCode.equals(stopCode))
            {
                return stopEntry.getKey();
            }
        }
        return null;
    }

    public String getStopName(String stopId)
    {
        // Expects a known id; for an unknown one, get returns null and the field access throws a
        // NullPointerException.
        return gtfsStopMap.get(stopId).stopName;
    }

    public String getStopCity(String stopId)
    {
        return gtfsStopMap.get(stopId).city;
    }

    public String getRouteId(String lineName)
    {
        // Returns the first match in iteration order; use getRouteIds when several routes share a
        // short name.
        for (Entry<String, GTFSRouteBean> routeEntry : gtfsRouteMap.entrySet())
        {
            if (routeEntry.getValue().routeShortName.equals(lineName))
            {
                return routeEntry.getKey();
            }
        }
        return null;
    }

    public Set<String> getRouteIds(String lineName)
    {
        Set<String> routeIds = new HashSet<String>();
        for (Entry<String, GTFSRouteBean> routeEntry : gtfsRouteMap.entrySet())
        {
            if (routeEntry.getValue().routeShortName.equals(lineName))
            {
                routeIds.add(routeEntry.getKey());
            }
        }
        return routeIds;
    }

    public String getLineName(String routeId)
    {
        GTFSRouteBean routeBean = gtfsRouteMap.get(routeId);
        if (routeBean != null)
        {
            return routeBean.routeShortName;
        }
        return null;
    }

    public List<GTFSTripBean> getTripList(String routeId, boolean directionId, List<String> serviceIds)
    {
        List<GTFSTripBean> tripList = new ArrayList<>();
        for (Entry<String, GTFSTripBean> tripEntry : gtfsTripMap.entrySet())
        {
            GTFSTripBean tripBean = tripEntry.getValue();
            // A null serviceIds disables the service filter, so every trip of the route in that
            // direction is returned.
            if (tripBean.routeId.equals(routeId)
                    && tripBean.directionId == directionId
                    && (serviceIds == null || serviceIds.contains(tripBean.serviceId)))
            {
                tripList.add(tripBean);
            }
        }
        return tripList;
    }

    public String getBlockId(String tripId)
    {
        GTFSTripBean tripBean = gtfsTripMap.get(tripId);
        return tripBean.blockId;
    }

    //méthodes : extraction d'un sous dataset
    public void keepStops(Set<String> toKeepStops)
    {
        // Only the listed ids become keys; transfers are then kept only when both of their ends
        // are listed.
        Map<String, GTFSStopBean> newStopMap = new HashMap<String, GTFSStopBean>();
        for (String stopId : toKeepStops)
        {
            newStopMap.put(stopId, gtfsStopMap.get(stopId));
        }
        this.gtfsStopMap = newStopMap;

        List<GTFSTransferBean> newTransfers = new ArrayList<GTFSTransferBean>();
        for (GTFSTransferBean transferBean : gtfsTransferList)
        {
            if (toKeepStops.contains(transferBean.fromStopId) && toKeepStops.contains(transferBean.toStopId))
            {
                newTransfers.add(transferBean);
            }
        }
        gtfsTransferList = newTransfers;
    }

    public void keepAgencies(Set<String> toKeepAgencies)
    {
        Map<String, GTFSAgencyBean> newAgencyMap = new HashMap<String, GTFSAgencyBean>();
        for (String agencyId : toKeepAgencies)
        {
            newAgencyMap.put(agencyId, gtfsAgencyMap.get(agencyId));
        }
        this.gtfsAgencyMap = newAgencyMap;
    }

    public void deleteAgencies(Set<String> toDeleteAgencies)
    {
        for (String agencyId : toDeleteAgencies)
        {
            gtfsAgencyMap.remove(agencyId);
        }
    }

    public void keepRoutes(Set<String> toKeepRoutes)
    {
        Map<String, GTFSRouteBean> newRouteMap = new HashMap<String, GTFSRouteBean>();
        for (String routeId : toKeepRoutes)
        {
            newRouteMap.put(routeId, gtfsRouteMap.get(routeId));
        }
        this.gtfsRouteMap = newRouteMap;
    }

    public void deleteRoutes(Set<String> toDeleteRoutes)
    {
        for (String routeId : toDeleteRoutes)
        {
            gtfsRouteMap.remove(routeId);
        }
    }

    public void keepTrips(Set<String> toKeepTrips)
    {
        Map<String, GTFSTripBean> newTripMap = new HashMap<String, GTFSTripBean>();
        Map<String, GTFSStopTimeBean> newStopTimeMap = new HashMap<String, GTFSStopTimeBean>();
        for (String tripId : toKeepTrips)
        {
            // Stop times are copied for the same ids, so both trip-keyed maps stay in step.
            newTripMap.put(tripId, gtfsTripMap.get(tripId));
            newStopTimeMap.put(tripId, gtfsStopTimeMap.get(tripId));
        }
        this.gtfsTripMap = newTripMap;
        this.gtfsStopTimeMap = newStopTimeMap;
    }

    public void deleteTrips(Set<String> toDeleteTrips)
    {
        // Stop times are removed too, keeping both trip-keyed maps in step.
        for (String tripId : toDeleteTrips)
        {
            gtfsTripMap.remove(tripId);
        }
        for (String tripId : toDeleteTrips)
        {
            gtfsStopTimeMap.remove(tripId);
        }
    }

    public void keepServices(Set<String> toKeepServices)
    {
        Map<String, GTFSCalendarBean> newCalendarMap = new HashMap<String, GTFSCalendarBean>();
        for (String id : toKeepServices)
        {
            newCalendarMap.put(id, gtfsCalendarMap.get(id));
        }
        this.gtfsCalendarMap = newCalendarMap;

        // Calendar dates are filtered by the same service set.
        List<GTFSCalendarDateBean> newCalendarDates = new ArrayList<GTFSCalendarDateBean>();
        for (GTFSCalendarDateBean calendarDateBean : gtfsCalendarDateList)
        {
            if (toKeepServices.contains(calendarDateBean.serviceId))
            {
                newCalendarDates.add(calendarDateBean);
            }
        }
        this.gtfsCalendarDateList = newCalendarDates;
    }

    public void keepShapes(Set<String> toKeepShapes)
    {
        // Does nothing when the dataset has no shapes.
        if (gtfsShapeMap != null)
        {
            Map<String, GTFSShapeBean> newShapeMap = new HashMap<String, GTFSShapeBean>();
            for (String shapeId : toKeepShapes)
            {
                newShapeMap.put(shapeId, gtfsShapeMap.get(shapeId));
            }
            this.gtfsShapeMap = newShapeMap;
        }
    }

    public void deleteShapes(Set<String> toDeleteShapes)
    {
        if (gtfsShapeMap != null)
        {
            for (String shapeId : toDeleteShapes)
            {
                gtfsShapeMap.remove(shapeId);
            }
        }
    }
}
