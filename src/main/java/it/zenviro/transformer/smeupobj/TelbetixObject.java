package it.zenviro.transformer.smeupobj;

/**
 * An object of the host: its code, its text, and the fun that opens it.
 */
public class TelbetixObject {

	private final String codice;
	private final String testo;
	private final String exec;

	public TelbetixObject(String codice, String testo, String exec) {
		this.codice = codice;
		this.testo = testo;
		this.exec = exec;
	}

	public String getCodice() {
		return codice;
	}

	public String getTesto() {
		return testo;
	}

	public String getExec() {
		return exec;
	}
}
