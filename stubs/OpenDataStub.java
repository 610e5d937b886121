/*
 * STAND-IN, not part of latitude: a small HTTPS server standing in for the two open-data hosts
 * that UpdateRhonexpressGTFS and SandBox download from with curl, which these machines cannot reach:
 *   download.data.grandlyon.com     (GTFS_TCL.ZIP, GTFS_RX.ZIP, and the WFS GeoJSON layers of /wfs/rdata)
 *   ilico.iledefrance-mobilites.fr  (the Ilico bus line list, NeTEx XML)
 * It answers a GET from stubs/data by the request's path: for /wfs/rdata, the GeoJSON named after the
 * typename parameter; for a path ending in .ZIP, the GTFS folder of that name, zipped when asked.
 * curl is pointed at it by stubs/.curlrc (CURL_HOME=stubs). Its key is made by keytool when it starts.
 *
 * Start from the project's root: java stubs/OpenDataStub.java [port=8443]
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class OpenDataStub {

	static File dataFolder = new File("stubs/data");

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		char[] password = "stubstub".toCharArray();

		// a self-signed key for this run only
		File keyStoreFile = File.createTempFile("opendatastub", ".p12");
		keyStoreFile.delete();
		keyStoreFile.deleteOnExit();
		Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "2",
				"-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
				"-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", OpenDataStub::answer);
		server.start();
		System.out.println("OpenDataStub listening on https://127.0.0.1:" + port + " serving " + dataFolder.getAbsolutePath());
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		byte[] body = null;
		if (path.equals("/wfs/rdata")) {
			String typename = parameter(exchange.getRequestURI().getRawQuery(), "typename");
			File layer = new File(dataFolder, "wfs/" + typename + ".geojson");
			if (typename != null && layer.isFile()) {
				body = Files.readAllBytes(layer.toPath());
			}
		} else if (path.toUpperCase().endsWith(".ZIP")) {
			File gtfsFolder = new File(dataFolder, path.substring(0, path.length() - 4));
			if (gtfsFolder.isDirectory()) {
				body = zip(gtfsFolder);
			}
		} else if (new File(dataFolder, path).isFile()) {
			body = Files.readAllBytes(new File(dataFolder, path).toPath());
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (body == null ? 404 : 200));
		if (body == null) {
			body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2 && keyValue[0].equalsIgnoreCase(name)) {
					return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : folder.listFiles()) {
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
					zip.closeEntry();
				}
			}
		}
		return bytes.toByteArray();
	}
}
