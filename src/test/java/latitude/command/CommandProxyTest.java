/*
 * Checks that CommandProxy launches a latitude program by name and returns its printed output:
 * Merge with one GTFS argument answers with its usage.
 */
package latitude.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import latitude.framework.LatitudeLogger;

class CommandProxyTest {

    @Test
    void launchLatitudeApplicationReturnsItsOutput() throws Exception {
        // the jar is built after the tests: run the compiled classes
        CommandProxy.alternativeApplicationJarPath = "target/classes";
        try {
            String output = new CommandProxy(new LatitudeLogger()).launchLatitudeApplication("Merge", new String[] { "only-one-gtfs" }, 64);
            assertTrue(output.contains("USAGE: Merge"), output);
        } finally {
            // The static path is reset in finally so later tests use the default jar again.
            CommandProxy.alternativeApplicationJarPath = null;
        }
    }
}
