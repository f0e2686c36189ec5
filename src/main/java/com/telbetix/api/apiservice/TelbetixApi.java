/*
 * Sends each request of the /v1 and /a39 servlets to one connector and one handler. service picks
 * the connector from the connector-name header. It then turns the method and the path info into a
 * route key, and the key picks the handler. The handler gets the connector, the request and the
 * response, plus the rest of the path for the alias and text routes. A route key that matches no
 * case answers 404.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.connectors.KokosConnector;
import com.telbetix.api.apiservice.connectors.SqlConnector;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.connectors.TelbetixConnector;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.v1.TelbetixApiActionManagement;
import com.telbetix.api.apiservice.v1.TelbetixApiEntityUtilities;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * The routes of /v1 and /a39, each on the connector named by the connector-name header
 * (telbetix when absent):
 * GET actions, GET actions/{alias}, POST actions/{alias}, POST reload, GET searchbytext/{text}.
 */
public class TelbetixApi extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public TelbetixApiConnector getConnector(String connectorName) {
		switch (connectorName) {
		case "kokos":
			return KokosConnector.getInstance();
		case "sql":
			return SqlConnector.getInstance();
		case "telbetix":
			return TelbetixConnector.getInstance();
		default:
			// Names match exactly, so "Kokos" or an empty header value ends here.
			throw new NotFoundException(new TelbetixInternalResponse("Connector: " + connectorName + " not found!", null));
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String connectorName = req.getHeader("connector-name");
		// The connector is resolved before the route, so an unknown connector name fails even on a
		// path that would give 404.
		TelbetixApiConnector connector = getConnector(connectorName == null ? "telbetix" : connectorName);
		// "/actions/A01" gives {"", "actions", "A01"}
		String[] path = String.valueOf(req.getPathInfo()).split("/", 3);
		// Example: "GET /actions/A01" gives "GET actions/" and path[2] "A01", and "/actions" gives
		// "GET actions". The limit 3 keeps later slashes in path[2], so "/searchbytext/a/b"
		// searches "a/b". "/actions/" gives an empty alias. A null path info becomes "null" and
		// gives "GET ", which answers 404.
		String route = req.getMethod() + " " + (path.length > 1 ? path[1] : "") + (path.length > 2 ? "/" : "");
		TelbetixApiActionManagement actionManagement = TelbetixApiActionManagement.getInstance();
		switch (route) {
		case "GET actions":
			actionManagement.actions(connector, req, res);
			break;
		case "GET actions/":
			actionManagement.availableActions(connector, req, res, path[2]);
			break;
		case "POST actions/":
			actionManagement.runAction(connector, req, res, path[2]);
			break;
		case "POST reload":
			actionManagement.reloadActions(connector, req, res);
			break;
		case "GET searchbytext/":
			new TelbetixApiEntityUtilities().searchbytext(connector, req, res, path[2]);
			break;
		default:
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
