package it.zenviro.loocup.connector.reader;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Reads the message of the Messaggio element the reader stands on, without consuming it:
 * <Messaggio Gravita="WARN" Modo="PN" Testo="..."/>. A missing Modo is TN (no popup).
 */
public class XMLToMessageWithPopup {

	public static TelbeTixMessage transform(XMLEventReader reader) throws XMLStreamException {
		StartElement element = reader.peek().asStartElement();
		String mode = attribute(element, "Modo");
		return new TelbeTixMessage(TelbeTixMessage.Gravity.valueOf(attribute(element, "Gravita")), attribute(element, "Testo"),
				mode == null ? TelbeTixMessage.Mode.TN : TelbeTixMessage.Mode.valueOf(mode));
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		return attribute == null ? null : attribute.getValue();
	}
}
