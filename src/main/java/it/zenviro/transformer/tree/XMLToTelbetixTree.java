package it.zenviro.transformer.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads a tree: <Albero><Nodo Codice="..." Testo="..." Exec="..."><Nodo .../></Nodo>...</Albero>
 */
public class XMLToTelbetixTree {

	public static final String ALBERO_TAG_NAME = "Albero";
	private static final String NODO_TAG_NAME = "Nodo";

	/**
	 * The reader stands on the Albero start element, and is left after its end element. The root
	 * returned holds no object; the first level of Nodo elements are its children.
	 */
	public static TelbetixTreeNode transform(XMLEventReader reader) throws XMLStreamException {
		Deque<TelbetixTreeNode> path = new ArrayDeque<>();
		path.push(new TelbetixTreeNode(null));
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement() && NODO_TAG_NAME.equals(event.asStartElement().getName().getLocalPart())) {
				StartElement element = event.asStartElement();
				TelbetixTreeNode node = new TelbetixTreeNode(new TelbetixObject(attribute(element, "Codice"),
						attribute(element, "Testo"), attribute(element, "Exec")));
				path.peek().add(node);
				path.push(node);
			} else if (event.isEndElement()) {
				String name = event.asEndElement().getName().getLocalPart();
				if (NODO_TAG_NAME.equals(name)) {
					path.pop();
				} else if (ALBERO_TAG_NAME.equals(name)) {
					break;
				}
			}
		}
		return path.getLast();
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
