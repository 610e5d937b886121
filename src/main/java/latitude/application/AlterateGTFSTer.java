/*
 * Fixed alteration run: loads a stop_id-to-replacement dictionary from the CSV at args[1] and
 * applies it to the GTFS at args[0]. It then strips two station-name prefixes, rewrites stop ids,
 * and saves the result in a LATITUDE subfolder of the input folder.
 */
package latitude.application;

import java.util.HashMap;
import java.util.Map;

import latitude.data.csv.CSVFile;
import latitude.data.gtfs.GTFSAlterationProxy;
import latitude.framework.LatitudeConsoleApplication;

public class AlterateGTFSTer extends LatitudeConsoleApplication {

    public static void main(String[] args) {
        try {
            log.info("Chargement du dictionnaire des noms d'arr\u00eats alternatifs");
            Map<String, String> stopNameMap = new HashMap<>();
            // There is no argument count check. With fewer than two arguments this access throws,
            // and the catch below only logs it.
            CSVFile stopNameCSVFile = new CSVFile(args[1]);
            stopNameCSVFile.read(false);

            if (!stopNameCSVFile.isNull()) {
                while (stopNameCSVFile.next()) {
                    stopNameMap.put(stopNameCSVFile.getAttrValue("stop_id"), stopNameCSVFile.getAttrValue("remplacement"));
                }
            }

            log.info("Alteration du GTFS");
            String alteratedGTFSPath = args[0] + "/LATITUDE";
            GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(args[0],alteratedGTFSPath);
            gtfsAlterationProxy.applyStopNameDictionary(stopNameMap);
            // Runs after the dictionary step, so it acts on the names as the dictionary left them.
            // Each prefix is replaced with an empty string.
            gtfsAlterationProxy.replaceStopNameString("Gare de ", "");
            gtfsAlterationProxy.replaceStopNameString("Gare d'", "");
            gtfsAlterationProxy.replaceStopIdString("Car", "Train");
            gtfsAlterationProxy.saveOutputGTFS(true);

            log.info("Termin\u00e9");
        } catch (Exception e) {
            log.ex(e);
        }

    }

}
