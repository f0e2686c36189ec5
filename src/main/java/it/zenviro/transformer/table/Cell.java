package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * A cell of a grid row: the object it holds.
 */
public class Cell {

	private final TelbetixObject telbetixObject;

	public Cell(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}
}
