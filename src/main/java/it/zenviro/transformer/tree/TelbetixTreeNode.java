package it.zenviro.transformer.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a tree of the host, holding its object; the root holds none.
 */
public class TelbetixTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public TelbetixTreeNode(TelbetixObject telbetixObject) {
		super(telbetixObject);
	}

	@Override
	public TelbetixObject getUserObject() {
		return (TelbetixObject) super.getUserObject();
	}
}
