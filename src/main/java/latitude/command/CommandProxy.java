/*
 * Builds external command lines and runs them as child processes: a Java launcher for application
 * classes, a curl download, Windows tasklist and taskkill calls, and a detached cmd start.
 * executeCommand is the shared path used by the launcher and curl. It logs the command, merges
 * stderr into stdout, reads the output line by line and returns it as one string. The inherited
 * log field may be null, and then all logging is skipped.
 */
package latitude.command;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import latitude.framework.LatitudeException;
import latitude.framework.LatitudeLogger;
import latitude.framework.LatitudeProxy;
import latitude.utils.StringUtils;

public class CommandProxy extends LatitudeProxy {

	public static String argumentSeparator = "|";
	public static String argumentSeparator2 = "¤";
	public static String argumentSeparator3 = "¶";
	public static String argumentSeparator4 = "§";

	public static String alternativeApplicationJarPath = null;

	public CommandProxy(LatitudeLogger log) {
		this.log = log;
	}

	public String launchLatitudeApplication(String latitudeApplicationClass, String[] parameters, int xmxValue) throws LatitudeException {

		int np = 0;
		if (parameters != null) {
			np = parameters.length;
		}

		// Four fixed slots hold the runtime, -cp, the class path and the class name, plus one per
		// parameter and one for -Xmx when xmxValue is positive; e.g. two parameters and xmx 512
		// give 7 entries, with -Xmx512m at index 1.
		int nCmds = 4 + np + (xmxValue > 0 ? 1 : 0);
		final String[] cmds = new String[nCmds];
		int p = -1;
		p++;
		cmds[p] = config.get("java6.runtime.exe");
		if (xmxValue > 0) {
			p++;
			cmds[p] = "-Xmx" + xmxValue + "m";
		}
		p++;
		cmds[p] = "-cp";
		p++;
		// Being static, a set alternativeApplicationJarPath overrides the configured class path
		// for every later launch.
		cmds[p] = (alternativeApplicationJarPath == null) ? config.get("latitude.application.jar.path") : alternativeApplicationJarPath;
		p++;
		cmds[p] = "latitude.application." + latitudeApplicationClass;
		if (np > 0) {
			for (String parameter : parameters) {
				p++;
				cmds[p] = parameter;
			}
		}
		return executeCommand(cmds);
	}

	public String curl(String downloadURL, String downloadedFilePath) throws LatitudeException {
		return curl(downloadURL, downloadedFilePath, new ArrayList<String>());
	}

	public String curl(String downloadURL, String downloadedFilePath, List<String> params) throws LatitudeException {

		// Four fixed slots hold curl, the URL, -o and the output path, with extra params placed
		// between curl and the URL.
		String[] command = new String[4 + params.size()];
		int i = 0;
		command[i] = "curl";
		i++;
		for (String param : params) {
			command[i] = param;
			i++;
		}
		command[i] = downloadURL;
		i++;
		command[i] = "-o";
		i++;
		command[i] = downloadedFilePath;
		i++;
		return executeCommand(command);
	}

	public String executeCommand(String[] command) throws LatitudeException {
		logCommand(command);
		final ProcessBuilder pb = new ProcessBuilder(command);
		pb.redirectErrorStream(true);
		try {
			Process process = pb.start();
			// Reading stops only when the process closes its output, so this call blocks until the
			// command finishes writing.
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StringUtils.ISO8859));
			String result = "";
			String line;
			while ((line = in.readLine()) != null) {
				if (log != null) {
					log.info("\t" + line);
				}
				// Lines are joined with a newline only between them, so a command with no output
				// returns an empty string.
				result += ((result.length() > 0) ? "\n" : "") + line;
			}
			in.close();
			return result;
		} catch (IOException e) {
			throw new LatitudeException("Erreur lors de l'exécution de la commande : " + e.getMessage());
		}
	}

	// Cherche le nom donné dans la sortie de tasklist
	public boolean isProcessRunning(String serviceName) throws Exception {

		Process p = Runtime.getRuntime().exec("tasklist");
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

		String line;
		while ((line = reader.readLine()) != null) {
			// A substring match, so the name also matches any line that merely contains it.
			if (line.contains(serviceName)) {
				reader.close();
				return true;
			}
		}
		reader.close();
		return false;
	}

	public void killProcess(String serviceName) throws Exception {
		// Returns as soon as taskkill starts; its output and result are not read.
		Runtime.getRuntime().exec("taskkill /IM \"" + serviceName + "\"");
	}

	public void executeCommandInSeparateProcess(String[] command) throws IOException {

		logCommand(command);
		String[] cmds = new String[4 + command.length];
		cmds[0] = "cmd.exe";
		cmds[1] = "/c";
		cmds[2] = "start";
		// empty window title, else start takes a quoted program path for the title
		cmds[3] = "\"\"";
		for (int i = 0; i < command.length; i++) {
			cmds[4 + i] = command[i];
		}
		// Returns immediately, and the started program's output is not captured.
		Runtime.getRuntime().exec(cmds);
	}

	public static void openFileWithDefaultApplication(String filePath) throws IOException {
		File file = new File(filePath);
		openFileWithDefaultApplication(file);
	}

	public static void openFileWithDefaultApplication(File file) throws IOException {
		Desktop.getDesktop().open(file);
	}

	private void logCommand(String[] command) {
		if (log != null) {
			String logCommand = "Executing";
			for (String c : command) {
				// Quotes are added only to the logged text, so the line reads like a shell command
				// while the array given to the process is unchanged.
				if ((!c.contains("\"")) && (c.contains(" "))) {
					logCommand += " \"" + c + "\"";
				}
				else
				{
					logCommand += " " + c;
				}
			}
			log.info(logCommand);
		}
	}

}
