/*
 * Holds the attributes of one Colonna element as strings, filled one setter at a time by the
 * column reader. Only code, text, lun, grp, ogg and io can be read back. The only derived value is
 * getCanonicalForm, which splits Ogg into an object type and its parameter.
 */
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.input.GraphComp;

/**
 * A column of a grid, as its Colonna element describes it.
 */
public class Column {

	private String code;
	private String text;
	private String lun;
	private String fill;
	private String dpy;
	private String tip;
	private String aut;
	private String eTxt;
	private String grp;
	private String ogg;
	private String io;
	private String cmp;
	private GraphComp graphComp;
	private String extension;
	private String formula;
	private String tfk;
	private String pfk;
	private String sfk;
	/**
	 * A plain boolean, so it stays false unless a setter changes it.
	 */
	private boolean tooltip;
	private String fmt;

	/**
	 * The column's object type in the form "type;parameter": the first two characters of Ogg are
	 * the type, the rest the parameter. Example: Ogg "CNCLI" gives "CN;CLI"; no Ogg gives "".
	 */
	public String getCanonicalForm() {
		// An Ogg shorter than two characters comes back unchanged: "C" gives "C" and "" gives "".
		if (ogg == null || ogg.length() < 2) {
			return ogg == null ? "" : ogg;
		}
		// Exactly two characters leave an empty parameter: "CN" gives "CN;".
		return ogg.substring(0, 2) + ";" + ogg.substring(2);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLun() {
		return lun;
	}

	public void setLun(String lun) {
		this.lun = lun;
	}

	public void setFill(String fill) {
		this.fill = fill;
	}

	public void setDpy(String dpy) {
		this.dpy = dpy;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setAut(String aut) {
		this.aut = aut;
	}

	public void setETxt(String eTxt) {
		this.eTxt = eTxt;
	}

	public String getGrp() {
		return grp;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}

	public String getOgg() {
		return ogg;
	}

	public void setOgg(String ogg) {
		this.ogg = ogg;
	}

	public String getIO() {
		return io;
	}

	public void setIO(String io) {
		this.io = io;
	}

	public void setCmp(String cmp) {
		this.cmp = cmp;
	}

	public void setGraphComp(GraphComp graphComp) {
		this.graphComp = graphComp;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setTfk(String tfk) {
		this.tfk = tfk;
	}

	public void setPfk(String pfk) {
		this.pfk = pfk;
	}

	public void setSfk(String sfk) {
		this.sfk = sfk;
	}

	public void setTooltip(boolean tooltip) {
		this.tooltip = tooltip;
	}

	public void setFmt(String fmt) {
		this.fmt = fmt;
	}
}
