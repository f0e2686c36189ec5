package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import kokos.KokosServer;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;

/**
 * Starts the server once for all tests, as ServerMain builds it, on a free port, over a copy of
 * the shipped etc folder in a temporary folder.
 */
public final class TestServer {

	public static Path root;
	private static String base;

	public static synchronized String start() throws Exception {
		if (base == null) {
			root = Files.createTempDirectory("telbetix-test");
			Path etc = Files.createDirectories(root.resolve("etc"));
			try (Stream<Path> files = Files.list(Path.of("etc"))) {
				for (Path file : (Iterable<Path>) files::iterator) {
					if (!file.getFileName().toString().equals("logback.xml")) {
						Files.copy(file, etc.resolve(file.getFileName()));
					}
				}
			}
			// the Kokos stand-in on a free port, with the user of the shipped settings
			Properties kokos = new Properties();
			try (Reader reader = Files.newBufferedReader(etc.resolve("kokos.properties"))) {
				kokos.load(reader);
			}
			HttpServer kokosServer = KokosServer.start(0, kokos.getProperty("kokos.user"), kokos.getProperty("kokos.pwd"));
			set(etc.resolve("kokos.properties"), "kokos.url", "http://127.0.0.1:" + kokosServer.getAddress().getPort());
			// telbetix trusts the self-signed certificate of the certs folder
			Path certs = Files.createDirectories(root.resolve("certs"));
			Files.copy(Path.of("src/test/resources/certs/telbetix-host.pem"), certs.resolve("telbetix-host.pem"));
			set(etc.resolve("telbetix.properties"), "telbetix.ssl", "true");
			set(etc.resolve("telbetix.properties"), "telbetix.ssl.certs.directory", certs.toString());
			set(etc.resolve("telbetix.properties"), "telbetix.ssl.trust.store.filepath", root.resolve("var/truststore.p12").toString());
			// a connector that names its keys but no authentication type
			Files.writeString(etc.resolve("noauth.properties"), "noauth.restApiKey=\nnoauth.a39Key=\n");
			System.setProperty(TelbetixApiConfig.ETC_ROOT, etc.toString());
			System.setProperty(TelbetixApiConfig.VAR_ROOT, root.resolve("var").toString());
			Server server = ServerMain.createServer(0);
			server.start();
			base = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort() + "/api";
		}
		return base;
	}

	private static void set(Path properties, String key, String value) throws Exception {
		Files.writeString(properties, Files.readString(properties).replaceFirst(key + "=.*", key + "=" + value));
	}

	/** headers: name, value, name, value... */
	public static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(start() + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (headers.length > 0) {
			request.headers(headers);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
