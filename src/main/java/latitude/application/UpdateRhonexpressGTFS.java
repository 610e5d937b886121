/*
 * Downloads two GTFS zips and four GeoJSON line layers, merges the two feeds, and adds shapes from
 * the GeoJSON features. It then writes and zips the merged feed and removes the working folders
 * and downloaded GeoJSON files. Each stage runs in its own try block that exits with a distinct
 * status from 2 to 6, as listed in the usage text, so a calling script can tell which stage
 * failed. Success exits with 0 and a usage error with 1. The merged dataset bean produced by the
 * merge stage is handed to the shape stage and then written.
 */
package latitude.application;

import java.io.File;
import java.util.List;

import latitude.command.CommandProxy;
import latitude.data.geojson.GeoJSONFeatureBeanJTS;
import latitude.data.geojson.GeoJSONReaderJTS;
import latitude.data.gtfs.GTFSAlterationProxy;
import latitude.data.gtfs.GTFSFileWriterProxy;
import latitude.data.gtfs.GTFSMergeProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeConsoleApplication;
import latitude.utils.FileUtils;
import latitude.utils.StringUtils;
import latitude.utils.ZipUtils;

public class UpdateRhonexpressGTFS extends LatitudeConsoleApplication{
    /**
     * Saved as TCL.zip, unzipped into TCL, and passed as the second feed to the merge.
     */
    public static String tclGTFSUrl = "https://download.data.grandlyon.com/files/rdata/tcl_sytral.tcltheorique/GTFS_TCL.ZIP";
    /**
     * Saved as RX.zip, unzipped into RX, and passed as the first feed to the merge.
     */
    public static String rxGTFSUrl = "https://download.data.grandlyon.com/files/rdata/rx_rhonexpress.rxtheorique/GTFS_RX.ZIP";
    /**
     * Each layer is downloaded to its own file and passed to addShapeFromGeoJSON, in array order.
     */
    public static String[] geojsonUrls = {
            "https://download.data.grandlyon.com/wfs/rdata?SERVICE=WFS&VERSION=2.0.0&request=GetFeature&typename=tcl_sytral.tcllignebus&outputFormat=application/json;%20subtype=geojson&SRSNAME=EPSG:4326&startIndex=0&count=1000",
            "https://download.data.grandlyon.com/wfs/rdata?SERVICE=WFS&VERSION=2.0.0&request=GetFeature&typename=tcl_sytral.tcllignetram&outputFormat=application/json;%20subtype=geojson&SRSNAME=EPSG:4326&startIndex=0&count=1000",
            "https://download.data.grandlyon.com/wfs/rdata?SERVICE=WFS&VERSION=2.0.0&outputformat=GEOJSON&maxfeatures=30&request=GetFeature&typename=tcl_sytral.tcllignemf_2_0_0",
            "https://download.data.grandlyon.com/wfs/rdata?SERVICE=WFS&VERSION=2.0.0&outputformat=GEOJSON&maxfeatures=30&request=GetFeature&typename=rx_rhonexpress.rxligne"
    };

    /**
     * Passed to addShapeFromGeoJSON as the feature property names for the route short name and the
     * direction.
     */
    public static String routeShortNameProperty = "ligne";
    public static String directionIdProperty = "sens";

    public static void main(String[] args) {
        try {
            if(args.length < 2) {
                log.info("USAGE: UpdateRhonexpressGTFS <destination-gtfs-path> <gtfs-zip-name-without-extension>");
                log.info("Error codes :");
                log.info("0 = good");
                log.info("1 = usage");
                log.info("2 = downloading");
                log.info("3 = merging");
                log.info("4 = adding shapes");
                log.info("5 = writing final gtfs");
                log.info("6 = cleaning");

                System.exit(1);
            }
            else {
                String destPath = args[0];
                String mergedName = args[1];

                // Creates the destination and any missing parents before the downloads write into
                // it.
                new File(destPath).mkdirs();
                String tclGTFSPath = destPath + "/TCL";
                String rxGTFSPath = destPath + "/RX";
                String mergedGTFSPath = destPath + "/MERGED";
                String tclZipFilePath = destPath + "/TCL.zip";
                String rxZipFilePath = destPath + "/RX.zip";
                String mergedZipFilePath = destPath + "/" + mergedName + ".zip";

                CommandProxy commandProxy = new CommandProxy(log);
                GeoJSONReaderJTS geoJSONReader = new GeoJSONReaderJTS();

                // Stays null only until the merge succeeds. A failed merge exits with status 3, so
                // the later stages never receive null.
                GTFSDatasetBean mergedDatasetBean = null;

                try {
                    commandProxy.curl(tclGTFSUrl, tclZipFilePath);
                    ZipUtils.unzip(tclZipFilePath, tclGTFSPath);

                    commandProxy.curl(rxGTFSUrl, rxZipFilePath);
                    ZipUtils.unzip(rxZipFilePath, rxGTFSPath);
                }
                catch(Exception e) {
                    log.ex(e);
                    // Exiting here stops the run before merging from a partial or missing
                    // download.
                    System.exit(2);
                }

                try {
                    GTFSMergeProxy gtfsMergeProxy = new GTFSMergeProxy(log);
                    // The RX feed is the first argument, and true asks for ids common to both
                    // feeds to be dissolved.
                    mergedDatasetBean = gtfsMergeProxy.merge(rxGTFSPath, tclGTFSPath, true);
                }
                catch(Exception e) {
                    log.ex(e);
                    System.exit(3);
                }

                try {
                    log.info("Ajout des trac\u00e9s");
                    GTFSAlterationProxy gtfsAlterationProxy = new GTFSAlterationProxy(mergedDatasetBean, mergedGTFSPath);

                    for(String geojsonUrl : geojsonUrls) {
                        // A random UUID name keeps each download distinct inside destPath. The
                        // .geojson extension is what the cleanup stage looks for.
                        String geojsonPath = destPath + "/" + StringUtils.generateUUID() + ".geojson";
                        commandProxy.curl(geojsonUrl, geojsonPath);

                        List<GeoJSONFeatureBeanJTS> features = geoJSONReader.readGeoJSON(new File(geojsonPath));
                        gtfsAlterationProxy.addShapeFromGeoJSON(features, routeShortNameProperty, directionIdProperty);
                    }
                }
                catch(Exception e) {
                    log.ex(e);
                    System.exit(4);
                }

                try {
                    log.info("Ecriture du GTFS");
                    // Writes the dataset into MERGED, which is then zipped to <mergedName>.zip.
                    // The cleanup stage removes the MERGED folder and leaves only the zip.
                    GTFSFileWriterProxy writeProxy = new GTFSFileWriterProxy(log, mergedGTFSPath);
                    writeProxy.writeGTFSDataset(mergedDatasetBean, false);

                    ZipUtils.zip(mergedGTFSPath, mergedZipFilePath);
                }
                catch(Exception e) {
                    log.ex(e);
                    System.exit(5);
                }

                try {
                    // Removes the three unzipped or written folders and the GeoJSON files. TCL.zip
                    // and RX.zip are not touched here.
                    log.info("M\u00e9nage");

                    if(new File(tclGTFSPath).exists()) {
                        FileUtils.deleteFolder(new File(tclGTFSPath));
                    }

                    if(new File(rxGTFSPath).exists()) {
                        FileUtils.deleteFolder(new File(rxGTFSPath));
                    }

                    if(new File(mergedGTFSPath).exists()) {
                        FileUtils.deleteFolder(new File(mergedGTFSPath));
                    }

                    // Lists the .geojson files under destPath so they can be deleted. Each
                    // delete's result is not checked.
                    List<String> geojsons = FileUtils.getFilenamesFromFolder(destPath, "geojson", true);

                    for(String geojson : geojsons) {
                        new File(geojson).delete();
                    }
                }
                catch(Exception e) {
                    log.ex(e);
                    System.exit(6);
                }

                log.info("Termin\u00e9");
                // An explicit 0, matching the success code listed in the usage text.
                System.exit(0);
            }
        } catch(Exception e) {
            // Catches failures outside the staged blocks. It only logs them, with no explicit exit
            // status.
            log.ex(e);
        }
    }
}
