package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.configuration.TelbetixConfiguration;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.TelbetixConnectorUtils;
import com.telbetix.as400.telbetix.connector.ConnectionPool;
import com.telbetix.telbetix.connector.Connection;

import it.zenviro.loocup.connector.reader.MessageEventReader;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.XMLToTelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.transformer.tree.XMLToTelbetixTree;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connector for the AS400-style host through the maker's client. It runs funs on pooled
 * connections signed on as the configured profile and turns the XML replies into JSON.
 * getInstance hands out one shared instance.
 */
public class TelbetixConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

	/** The Esito state of a reply that failed. */
	private static final String ESITO_KO = "KO";
	private static final String SEARCH_FUN = "F(EXB;SEARCH;WORDS) P(%s)";

	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixConnector.class);
	private final TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();
	private final ConnectionPool connectionPool;

	private static volatile TelbetixConnector instance;

	public static TelbetixConnector getInstance() {
		if (instance == null) {
			synchronized (TelbetixConnector.class) {
				if (instance == null) {
					instance = new TelbetixConnector();
				}
			}
		}
		return instance;
	}

	private TelbetixConnector() {
		super();
		this.connectorName = "telbetix";
		this.connectionPool = new ConnectionPool(new TelbetixConfiguration());
	}

	/** What a reply held: a grid or a tree, and the messages with the Esito state. */
	private static final class Reply {
		TelbetixTable table;
		TelbetixTreeNode tree;
		MessageEventReader messages;
	}

	@Override
	public String getConnectorName() {
		return connectorName;
	}

	@Override
	public List<Action> fetchActionList() {
		return KokosConnector.fetchActionList(this.getConnectorName(), telbetixApiPropertiesHandler);
	}

	/** A pooled connection for the fun; the fun itself carries any user session as SS(TKN(id)). */
	public Connection openConnection(String fun) {
		LOGGER.debug("Opening a connection for {}", fun);
		return connectionPool.getConnection();
	}

	public TelbetixTable getTelbetixTable(String fun, Connection connection) {
		return read(connection.execute(fun)).table;
	}

	/**
	 * The grid or the tree of the reply as JSON (an empty object when it holds neither); the first
	 * message is passed on, and an Esito KO gives status 500. With a transformer, the raw reply
	 * goes through it instead.
	 */
	@Override
	public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = openConnection(action.getFun());
		try {
			String xml = connection.execute(action.getFun());
			if (transformer != null) {
				connResp.setJsonResponse(new JSONObject(transformer.post(xml, null, null)));
				connResp.setStatus(200);
				return connResp;
			}
			Reply reply = read(xml);
			JSONObject json = new JSONObject();
			if (reply.table != null) {
				json = TelbetixConnectorUtils.telbetixTableToJson(reply.table);
			} else if (reply.tree != null) {
				json = TelbetixConnectorUtils.telbetixTreeToJson(reply.tree);
			}
			if (!reply.messages.getMessages().isEmpty()) {
				connResp.setFullMessage(TelbetixConnectorUtils.HttpResponseMessageFromTelbetixMessage(reply.messages.getMessages().get(0)));
			}
			connResp.setJsonResponse(json);
			connResp.setStatus(ESITO_KO.equals(reply.messages.getStato()) ? 500 : 200);
			return connResp;
		} finally {
			connection.close();
		}
	}

	private Reply read(String xml) {
		Reply reply = new Reply();
		try {
			reply.messages = new MessageEventReader(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)));
			while (reply.messages.hasNext()) {
				XMLEvent event = reply.messages.peek();
				String name = event.isStartElement() ? event.asStartElement().getName().getLocalPart() : "";
				if (XMLToTelbetixTable.GRIGLIA_TAG_NAME.equals(name)) {
					reply.table = XMLToTelbetixTable.transform(reply.messages);
				} else if (XMLToTelbetixTree.ALBERO_TAG_NAME.equals(name)) {
					reply.tree = XMLToTelbetixTree.transform(reply.messages);
				} else {
					reply.messages.nextEvent();
				}
			}
		} catch (XMLStreamException e) {
			LOGGER.error("", e);
			throw new CommunicationException(new TelbetixInternalResponse("read: error: -> " + e.getMessage(), ""));
		}
		return reply;
	}

	@Override
	public TelbetixInternalResponse executeAggregation(Action action) {
		TelbetixApiDataSourceWorker ds = new TelbetixApiDataSourceWorker(action.getFun(), this, new ArrayList<>());
		return executeAggregation(ds, action.getNodes(), (fun, keys) -> new TelbetixApiDataSourceWorker(fun, this, keys));
	}

	@Override
	public void reloadActions() {
		this.setActions(null);
	}

	/** Runs the host's search by text and answers its grid. */
	@Override
	public TelbetixInternalResponse searchbytext(String textSearch) {
		return executeAction(new Action("searchbytext", String.format(SEARCH_FUN, textSearch)), null);
	}

	@Override
	public boolean validateCredentials(String username, String password) {
		try {
			connectionPool.signOn(username, password).close();
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean checkConnector() {
		try {
			openConnection("").close();
			return true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return false;
		}
	}

	/** Signs on and answers the host's session id. */
	@Override
	public String authenticate(String user, String password) {
		Connection connection = connectionPool.signOn(user, password);
		connection.close();
		return connection.getSessionId();
	}
}
