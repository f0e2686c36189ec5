package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.filters.A39Filter;
import com.telbetix.api.apiservice.filters.AuthorizationFilter;
import com.telbetix.api.apiservice.filters.TelbetixApiRestFilter;
import com.telbetix.api.apiservice.httpExceptions.CustomErrorHandler;
import com.telbetix.api.apiservice.logs.LogInit;

import jakarta.servlet.DispatcherType;

import java.nio.file.Path;
import java.util.EnumSet;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Server;

/**
 * Starts the REST service: the context /api with the /v1 and /a39 routes behind their filters.
 */
public class ServerMain {

	public static String getEtcRoot() {
		return getRoot(TelbetixApiConfig.ETC_ROOT, "etc");
	}

	public static String getVarRoot() {
		return getRoot(TelbetixApiConfig.VAR_ROOT, "var");
	}

	/**
	 * A system property wins over the environment variable of the same name; without either the
	 * folder is taken relative to the working directory.
	 */
	private static String getRoot(String name, String defaultRoot) {
		String root = System.getProperty(name, System.getenv(name));
		return root == null || root.isEmpty() ? defaultRoot : root;
	}

	/**
	 * Builds the server as main starts it; port 0 takes a free port.
	 */
	public static Server createServer(int port) {
		TelbetixApiConfig.getInstance();
		LogInit.initialize();

		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler("/" + TelbetixApiConfig.API_CONTEXT);
		// The etc root is the base resource, so ServletContext.getRealPath answers inside it.
		context.setBaseResourceAsPath(Path.of(getEtcRoot()).toAbsolutePath());
		context.addEventListener(new ContextListener());

		EnumSet<DispatcherType> dispatches = EnumSet.of(DispatcherType.REQUEST);
		context.addFilter(TelbetixApiRestFilter.class, "/v1/*", dispatches);
		context.addFilter(AuthorizationFilter.class, "/v1/*", dispatches);
		context.addFilter(A39Filter.class, "/a39/*", dispatches);
		context.addFilter(AuthorizationFilter.class, "/a39/*", dispatches);

		ServletHolder routes = new ServletHolder(TelbetixApi.class);
		context.getServletHandler().addServletWithMapping(routes, "/v1/*");
		context.getServletHandler().addServletWithMapping(routes, "/a39/*");

		CustomErrorHandler errorHandler = new CustomErrorHandler();
		errorHandler.setDefaultResponseMimeType(MimeTypes.Type.APPLICATION_JSON.asString());
		context.setErrorHandler(errorHandler);
		server.setErrorHandler(errorHandler);

		server.setHandler(context);
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = createServer(port);
		server.start();
		server.join();
	}
}
