/*
 * Command-line tool that reads a GTFS feed from the first argument, applies alterations chosen by
 * the remaining options, and writes the result to the second argument's path. A single
 * GTFSAlterationProxy is built from the two paths and holds the feed while each option is applied
 * to it. Options are dispatched through a switch in the order they appear on the command line, so
 * that order decides the order of the alterations. The values that follow an option are gathered
 * by OptionsUtils.getParams. Output is saved once, after the loop, and any exception is logged
 * rather than rethrown.
 */
package latitude.application;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import latitude.data.csv.CSVFile;
import latitude.data.gtfs.GTFSAlterationProxy;
import latitude.framework.LatitudeConsoleApplication;
import latitude.utils.DateUtils;
import latitude.utils.ListUtils;
import latitude.utils.OptionsUtils;
import latitude.utils.StringUtils;

public class Alterate extends LatitudeConsoleApplication {

    /**
     * Lists the call syntax and each option that main's switch handles. It is called for --help
     * and when fewer than two path arguments are given.
     */
    public static void usage() {
        log.info("USAGE: java /path/to/goauld.jar <origine-gtfs-path> <destination-gtfs-path>");
        log.info("Options are:");
        log.info("  --help\t\t\t\t\tDisplay this usage");
        log.info("  --dissolve-route\t\t\t\tDissolve route ids by route short name and agency id");
        log.info("  --update-stop-name <path-to-csv-dictionary>\tUpdate stop names using a CSV dictionary with columns: \"stop_id\" and \"remplacement\"");
        log.info("  --repair-unnamed-stops <alternative-name>\tName unnamed stops with alternative name");
        log.info("  --agency-filter <agency-name>\t\t\tKeep only agencies containing <agency-name>");
        log.info("  --route-id-filter <route-id-name or list separated by ;> <starts-with=true or false>\tKeep only lines with route_id equals (or starting with) to the given list ids");
        log.info("  --generate-transfers <distanceMax=250> <speed=1.2>\tGenerate a transfers.txt file");
        log.info("  --generate-default-colors <route-color=000000> <route-text-color=ffffff>\tGenerate default colors");
        log.info("  --geo-filter <path-to-geojson>\t\tFilter data with a polygon geojson keeping only routes contained in the geojson");
        log.info("  --repair-unnamed-routes <alternative-name-prefix>\tName unnamed routes with alternative name prefix");
        log.info("  --set-starting-date <starting-date=today>\tSet the starting date, format: yyyyMMdd");
        log.info("  --add-parent-station-suffixe <suffixe>\tAdd a suffixe to parent station stop_id");
    }

    public static void main(String[] argv) {
        log.info("   ___            _      _     _ \r\n" + //
                "  / _ \\___   __ _( )   _| | __| |\r\n" + //
                " / /_\\/ _ \\ / _` |/ | | | |/ _` |\r\n" + //
                "/ /_\\\\ (_) | (_| || |_| | | (_| |\r\n" + //
                "\\____/\\___/ \\__,_| \\__,_|_|\\__,_|\r\n" + //
                "                                 ");

        // A list form is used so that the launcher's leading class-name argument can be dropped
        // below before the indices are read.
        List<String> args = ListUtils.arrayToList(argv);

        // The class name may be passed as first argument by the launcher
        if (args.size() >= 1 && args.get(0).startsWith(Alterate.class.getCanonicalName())) {
            args.remove(0);
        }

        try {
            // With fewer than two arguments there is no input/output pair, so only the usage is
            // shown and nothing is read or written.
            if (args.size() >= 2) {
                String input = args.get(0);
                String output = args.get(1);
                log.info("Alterating GTFS " + input + " to " + output);

                // The proxy is created before any option is processed, and every later step acts
                // on this one instance.
                GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(input, output);

                List<String> params;
                /*
                 * Loop on the parameters
                 */
                for (int i = 2; i < args.size(); i++) {
                    // Computed for every index, before the switch, even when args.get(i) turns out
                    // not to be an option.
                    params = OptionsUtils.getParams(args, i);

                    switch (args.get(i)) {
                    case "--help":
                        usage();
                        break;

                    case "--dissolve-route":
                        log.info("Dissolving routes by route_short_name");
                        gtfsAlterationProxy.dissolveRouteIdsByRouteShortName(true);
                        break;

                    case "--update-stop-name":
                        log.info("Loading alternative stop name dictionary");
                        // A missing path only logs an error, and the loop carries on with the next
                        // argument.
                        if (params.size() < 1) {
                            log.error("No dictionary");
                        } else {
                            Map<String, String> stopNameMap = new HashMap<>();
                            CSVFile stopNameCSVFile = new CSVFile(params.get(0));
                            stopNameCSVFile.read(false);

                            // If the file yields nothing, the map stays empty, and that empty
                            // dictionary is still applied below.
                            if (!stopNameCSVFile.isNull()) {
                                while (stopNameCSVFile.next()) {
                                    // Keys each replacement name by stop_id. If a stop_id repeats,
                                    // the last row's value overwrites the earlier ones in the
                                    // HashMap.
                                    stopNameMap.put(stopNameCSVFile.getAttrValue("stop_id"), stopNameCSVFile.getAttrValue("remplacement"));
                                }
                            }
                            log.info("Applying dictionary");
                            gtfsAlterationProxy.applyStopNameDictionary(stopNameMap);
                        }
                        break;

                    case "--repair-unnamed-stops":
                        log.info("Repairing unnamed stops");
                        if (params.size() < 1) {
                            log.error("No alternative name");
                        } else {
                            String alternativeName = params.get(0);
                            // Only the first value is used as the name; any further values are
                            // ignored here.
                            gtfsAlterationProxy.repairUnnamedStops(alternativeName);
                        }
                        break;

                    case "--repair-unnamed-routes":
                        log.info("Repairing unnamed routes");
                        if (params.size() < 1) {
                            log.error("No alternative name");
                        } else {
                            String alternativeRouteNamePrefix = params.get(0);
                            // As with stops, only the first value is taken, here as a prefix.
                            gtfsAlterationProxy.repairUnnamedRoutes(alternativeRouteNamePrefix);
                        }
                        break;

                    case "--agency-filter":
                        if (params.size() < 1) {
                            log.error("No agency_name filter");
                        } else {
                            String agencyFilter = params.get(0);
                            log.info("Filtering agencies by agency_name=" + agencyFilter);
                            // The filter text is passed unchanged; matching on agency_name is left
                            // to the proxy.
                            gtfsAlterationProxy.filterByAgencyName(agencyFilter);
                        }
                        break;

                    case "--route-id-filter":
                        if (params.size() < 1) {
                            log.error("No route_id filter");
                        } else {
                            String routeIdFilter = params.get(0);
                            // True only when a second value reads as "true", ignoring case. A
                            // missing value or any other text gives exact matching. For example,
                            // "--route-id-filter A;B true" passes "A;B" with startsWith true,
                            // while "A;B yes" passes it with false.
                            boolean startsWith = params.size() >= 2 && Boolean.valueOf(params.get(1));
                            log.info("Filtering routes by route_id" + (startsWith ? " starting with " : "=") + routeIdFilter);
                            gtfsAlterationProxy.filterByRouteId(routeIdFilter, startsWith);
                        }
                        break;

                    case "--generate-transfers":
                        // The defaults are 250 and 1.2, logged as metres and m/s. A non-numeric
                        // value throws NumberFormatException, which reaches the outer catch and
                        // ends the run before anything is saved.
                        double distanceMax = params.size() >= 1 ? Double.parseDouble(params.get(0)) : 250d;
                        double speed = params.size() >= 2 ? Double.parseDouble(params.get(1)) : 1.2d;
                        log.info("Generating transfers distanceMax=" + distanceMax + "m speed=" + speed + " m/s");
                        gtfsAlterationProxy.generateTransfers(distanceMax, speed);
                        break;

                    case "--generate-default-colors":
                        // The defaults are 000000 for the route colour and ffffff for the text
                        // colour. Given values are passed through without any check.
                        String defaultRouteColor = params.size() >= 1 ? params.get(0) : "000000";
                        String defaultRouteTextColor = params.size() >= 2 ? params.get(1) : "ffffff";
                        log.info("Generating colors " + defaultRouteColor + " " + defaultRouteTextColor);
                        gtfsAlterationProxy.generateDefaultColors(defaultRouteColor, defaultRouteTextColor);
                        break;

                    case "--geo-filter":
                        if (params.size() < 1) {
                            log.error("No geojson path");
                        } else {
                            String geojsonPath = params.get(0);
                            log.info("Filtering by geojson " + geojsonPath);
                            gtfsAlterationProxy.filterByGeojson(geojsonPath);
                        }
                        break;

                    case "--set-starting-date":
                        String format = "yyyyMMdd";
                        // The first value is parsed with the yyyyMMdd pattern. Without a value,
                        // the current date and time is used.
                        Date startingDate = params.size() >= 1 ? DateUtils.parseDate(params.get(0), format) : new Date();
                        log.info("Setting starting date to " + DateUtils.getDateWithFormat(format, startingDate));
                        gtfsAlterationProxy.setStartingDate(startingDate);
                        break;

                    case "--add-parent-station-suffixe":
                        if (params.size() < 1) {
                            log.error("No suffixe");
                        }
                        else {
                            String suffixe = params.get(0);
                            // The suffix is passed through makeSafeForGDBFieldName first, so the
                            // value logged and applied is the transformed one, not the raw
                            // argument.
                            suffixe = StringUtils.makeSafeForGDBFieldName(suffixe);
                            log.info("Adding parent station suffixe " + suffixe);
                            gtfsAlterationProxy.addParentStationSuffixe(suffixe);
                        }
                        break;
                    }
                }

                // Reached only if no option threw. All alterations above land in this single
                // write.
                gtfsAlterationProxy.saveOutputGTFS(false);

                log.info("Termin\u00e9");

            } else {
                usage();
            }
        } catch (Exception e) {
            log.ex(e);
        }
    }

}
