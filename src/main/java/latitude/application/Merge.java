/*
 * Merges two GTFS folders into one dataset with GTFSMergeProxy, then writes that dataset to the
 * third path with GTFSFileWriterProxy. An optional fourth argument decides whether ids common to
 * both feeds are dissolved.
 */
package latitude.application;

import latitude.data.gtfs.GTFSFileWriterProxy;
import latitude.data.gtfs.GTFSMergeProxy;
import latitude.data.gtfs.bean.GTFSDatasetBean;
import latitude.framework.LatitudeConsoleApplication;

public class Merge extends LatitudeConsoleApplication{

    public static void main(String[] args) {
        try {
            if(args.length < 3) {
                log.info("USAGE: Merge <gtfs1-path> <gtfs2-path> <destination-gtfs-path> [dissolve-common-ids=true (default) or false]");
            }
            else {
                GTFSMergeProxy gtfsMergeProxy = new GTFSMergeProxy(log);
                // True when the fourth argument is absent or reads as "true". Exactly four
                // arguments ending in "no" gives false. With five or more arguments neither clause
                // holds, so it is also false.
                boolean dissolveCommonIds = (args.length == 4 && Boolean.valueOf(args[3])) || args.length < 4;
                GTFSDatasetBean mergedDatasetBean = gtfsMergeProxy.merge(args[0],args[1], dissolveCommonIds);

                GTFSFileWriterProxy gtfsFileWriterProxy = new GTFSFileWriterProxy(log, args[2]);
                gtfsFileWriterProxy.writeGTFSDataset(mergedDatasetBean, false);

                log.info("Terminé");
            }
        } catch (Exception e) {
            log.ex(e);
            // A failure ends the process with status 1, while a usage error returns normally with
            // no explicit status.
            System.exit(1);
        }
	}

}
