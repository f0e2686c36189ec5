/*
 * Reads one grid forward through a StAX event reader. The reader must stand on the Griglia start
 * element when transform is called. Colonna elements become columns. Each Riga starts a new row,
 * and each Cella adds a cell, keyed by its Cod, to the latest row. The loop ends after consuming
 * the Griglia end element, or at the end of the stream.
 */
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads a grid:
 * <Griglia><Colonna Cod="A" Txt="..."/>...<Riga><Cella Cod="A" Codice="..." Testo="..."/>...</Riga>...</Griglia>
 */
public class XMLToTelbetixTable {

	public static final String GRIGLIA_TAG_NAME = "Griglia";
	private static final String COLONNA_TAG_NAME = "Colonna";
	private static final String RIGA_TAG_NAME = "Riga";
	private static final String CELLA_TAG_NAME = "Cella";

	/**
	 * The reader stands on the Griglia start element, and is left after its end element.
	 */
	public static TelbetixTable transform(XMLEventReader reader) throws XMLStreamException {
		TelbetixTable table = new TelbetixTable();
		Row row = null;
		// Each pass peeks at an event, handles it, then consumes exactly one event.
		while (reader.hasNext()) {
			XMLEvent event = reader.peek();
			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				switch (element.getName().getLocalPart()) {
				case COLONNA_TAG_NAME:
					// The column reader gets the reader while it stands on Colonna, and the loop's
					// own nextEvent runs after it returns.
					table.getColumns().add(XMLColumnTransformer.transform(reader));
					break;
				case RIGA_TAG_NAME:
					row = new Row();
					table.getRows().add(row);
					break;
				case CELLA_TAG_NAME:
					// A second Cella with the same Cod in one row replaces the first.
					row.put(attribute(element, "Cod"), new Cell(new TelbetixObject(attribute(element, "Codice"),
							attribute(element, "Testo"), attribute(element, "Exec"))));
					break;
				default:
					break;
				}
			}
			reader.nextEvent();
			// Checking after consumption leaves the reader past the end element, as the caller's
			// loop expects.
			if (event.isEndElement() && GRIGLIA_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
				break;
			}
		}
		return table;
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		// A missing attribute gives null, and that null ends up in the cell object.
		return attribute == null ? null : attribute.getValue();
	}
}
