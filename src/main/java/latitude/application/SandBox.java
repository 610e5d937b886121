/*
 * Manual check that builds an IDFMIlicoProxy with the shared logger and a null second argument. It
 * calls getActiveAdminLine once with a fixed id, discards the result, and logs success only if
 * nothing threw.
 */
package latitude.application;

import latitude.client.idfm.IDFMIlicoProxy;
import latitude.framework.LatitudeConsoleApplication;

public class SandBox extends LatitudeConsoleApplication {

    public static void main(String[] args) {

        try {
            IDFMIlicoProxy ilico = new IDFMIlicoProxy(log,null);

            ilico.getActiveAdminLine("014014093");

            log.info("Test OK");
        } catch (Exception e) {
            log.ex(e);
        }

    }

}
