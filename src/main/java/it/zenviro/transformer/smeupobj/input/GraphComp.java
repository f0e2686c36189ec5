package it.zenviro.transformer.smeupobj.input;

/**
 * The graphic component a column is shown with, by its code (the Cmp attribute).
 */
public class GraphComp {

	private final String code;

	private GraphComp(String code) {
		this.code = code;
	}

	public static GraphComp fromString(String code) {
		return new GraphComp(code);
	}
}
