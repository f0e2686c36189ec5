/*
 * Stand-in for the AS400 host behind the maker's client; see README, "Stand-ins". It is not the
 * host: it signs on only the profile it is configured with, keeps its sessions in memory, and
 * computes each XML reply from the fun it is sent:
 *   F(EXB;<any>;WORDS) P(ab cd)  a grid, a row per word of P: CODE (the word as code only), TEXT
 *                                (code and text, the word in upper case), POS, SESSION
 *   F(EXB;<any>;CHARS) P(ab)     the same, a row per character of P
 *   F(TRE;<any>;WORDS) P(ab cd)  a tree, a node per word, each with a child per character
 *   F(MSG;<gravity>;<mode>) P(x) a message x of that gravity (INFO, WARN, ERROR) and mode, and
 *                                an Esito KO for ERROR, OK otherwise
 *   F(RAW;<any>;<any>) P(x)      <Dati><![CDATA[{"text":x,"length":...}]]></Dati>
 * A fun with SS(TKN(id)) runs in that session, shown in the grid's SESSION column; a session the
 * host did not open, or any other fun, answers an ERROR message and an Esito KO.
 */
package com.telbetix.as400.telbetix.connector;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Host {

	private static final Map<String, Host> HOSTS = new ConcurrentHashMap<>();
	private static final Pattern FUN = Pattern.compile("F\\(([^;]*);([^;]*);([^)]*)\\)");
	private static final Pattern SESSION = Pattern.compile("TKN\\(([^)]*)\\)");
	private static final Pattern PARAMETER = Pattern.compile("\\bP\\(([^)]*)\\)");

	private final String user;
	private final String password;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	private Host(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** The host of that system name, set up with its one profile on first use. */
	public static Host of(String serverName, String user, String password) {
		return HOSTS.computeIfAbsent(serverName, name -> new Host(user, password));
	}

	/** A new session id; any other profile or password is refused. */
	public String signOn(String user, String password) {
		if (!this.user.equalsIgnoreCase(String.valueOf(user)) || !this.password.equals(password)) {
			throw new SecurityException("Sign-on refused for " + user);
		}
		String session = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		sessions.add(session);
		return session;
	}

	public String execute(String fun) {
		Matcher session = SESSION.matcher(fun);
		String sessionId = session.find() ? session.group(1) : "";
		if (!sessionId.isEmpty() && !sessions.contains(sessionId)) {
			return messages("ERROR", "TN", "Sessione " + sessionId + " non valida");
		}
		Matcher f = FUN.matcher(fun);
		if (!f.find()) {
			return messages("ERROR", "TN", "Funzione non riconosciuta");
		}
		Matcher p = PARAMETER.matcher(fun);
		String parameter = p.find() ? p.group(1) : "";
		String[] pieces = "CHARS".equals(f.group(3)) ? parameter.split("(?!^)") : parameter.trim().split("\\s+");
		switch (f.group(1)) {
		case "EXB":
			return base(grid(pieces, sessionId));
		case "TRE":
			return base(tree(pieces));
		case "MSG":
			return messages(f.group(2), f.group(3), parameter);
		case "RAW":
			return base("<Dati><![CDATA[{\"text\":\"" + parameter.replace("\"", "\\\"") + "\",\"length\":" + parameter.length() + "}]]></Dati>");
		default:
			return messages("ERROR", "TN", "Funzione non riconosciuta");
		}
	}

	private static String grid(String[] pieces, String sessionId) {
		StringBuilder xml = new StringBuilder("<Griglia>");
		xml.append("<Colonna Cod=\"CODE\" Txt=\"Codice\" Lun=\"15\" Ogg=\"CNCOD\" IO=\"O\" Grp=\"G1\"/>");
		xml.append("<Colonna Cod=\"TEXT\" Txt=\"Testo\" Lun=\"30\" IO=\"O\" Grp=\"G1\"/>");
		xml.append("<Colonna Cod=\"POS\" Txt=\"Posizione\" Lun=\"5\" Ogg=\"NR\" IO=\"O\" Grp=\"G2\"/>");
		xml.append("<Colonna Cod=\"SESSION\" Txt=\"Sessione\" Lun=\"16\" IO=\"O\" Grp=\"G2\"/>");
		for (int i = 0; i < pieces.length; i++) {
			xml.append("<Riga>").append(cell("CODE", pieces[i], "")).append(cell("TEXT", pieces[i], pieces[i].toUpperCase()))
					.append(cell("POS", String.valueOf(i + 1), "")).append(cell("SESSION", sessionId, "")).append("</Riga>");
		}
		return xml.append("</Griglia>").toString();
	}

	private static String tree(String[] words) {
		StringBuilder xml = new StringBuilder("<Albero>");
		for (String word : words) {
			xml.append(node(word, "F(EXB;SPLIT;CHARS) P(" + word + ")", false));
			for (String character : word.split("(?!^)")) {
				xml.append(node(character, "", true));
			}
			xml.append("</Nodo>");
		}
		return xml.append("</Albero>").toString();
	}

	private static String cell(String column, String code, String text) {
		return "<Cella Cod=\"" + column + "\" Codice=\"" + escape(code) + "\" Testo=\"" + escape(text) + "\"/>";
	}

	private static String node(String code, String exec, boolean leaf) {
		return "<Nodo Codice=\"" + escape(code) + "\" Testo=\"" + escape(code.toUpperCase()) + "\" Exec=\"" + escape(exec) + (leaf ? "\"/>" : "\">");
	}

	private static String messages(String gravity, String mode, String text) {
		return base("<Messaggi><Messaggio Gravita=\"" + escape(gravity) + "\" Modo=\"" + escape(mode) + "\" Testo=\"" + escape(text)
				+ "\"/><Esito Stato=\"" + ("ERROR".equals(gravity) ? "KO" : "OK") + "\"/></Messaggi>");
	}

	private static String base(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Base>" + content + "</Base>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
