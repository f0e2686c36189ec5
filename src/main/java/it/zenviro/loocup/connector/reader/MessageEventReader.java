/*
 * Wraps an XML event reader and inspects each event taken through nextEvent just before it is
 * consumed. A Messaggi start sets a flag that its end clears. While the flag is set, each
 * Messaggio start becomes a message appended to the list, and each Esito start with a Stato
 * attribute records that status. flush drains the stream so that getMessages and getStato reflect
 * the whole document.
 */
package it.zenviro.loocup.connector.reader;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

public class MessageEventReader extends EventReaderDelegate {

	private static final String MESSAGGIO_TAG_NAME = "Messaggio";

	private static final String MESSAGGI_TAG_NAME = "Messaggi";

	private static final String ESITO_TAG_NAME = "Esito";

	private List<TelbeTixMessage> messages;

	private String stato;

	private boolean isInMessaggiTag = false;

	public MessageEventReader(XMLEventReader reader) {
		super(reader);
	}

	/**
	 * Uses peek, so the event is still unconsumed here and the parent reader's next event is the
	 * element being inspected.
	 */
	private XMLEvent checkEvent() throws XMLStreamException {

		XMLEvent event = super.peek();

		if (null != event && event.isStartElement()) {

			StartElement startElement = event.asStartElement();

			String eventName = startElement.getName().getLocalPart();

			switch (eventName) {

			case MESSAGGIO_TAG_NAME:
				// If I'm in messaggi
				// Get the message and add to the list
				if (isInMessaggiTag) {
					// The parent reader is handed over while it is positioned on the Messaggio
					// start element.
					getMessages().add(XMLToMessageWithPopup.transform(getParent()));
				}
				break;
			case MESSAGGI_TAG_NAME:
				// A single flag rather than a depth count, so the first closing Messaggi clears
				// it.
				isInMessaggiTag = true;
				break;
			case ESITO_TAG_NAME:
				// If I'm in messaggi, get the status
				if (isInMessaggiTag) {
					Attribute statoAttr = startElement.getAttributeByName(new QName("Stato"));
					if (statoAttr != null) {
						// Each later Esito with a Stato attribute overwrites this value, and it
						// stays null if none is seen.
						stato = statoAttr.getValue();
					}
				}
				break;
			default:
				break;

			}
		} else if (null != event && event.isEndElement()) {
			EndElement endElement = event.asEndElement();

			String eventName = endElement.getName().getLocalPart();

			switch (eventName) {
			case MESSAGGI_TAG_NAME:
				isInMessaggiTag = false;
				break;
			default:
				break;
			}
		}

		return event;
	}

	public void flush() throws XMLStreamException {
		while (hasNext()) {
			nextEvent();
		}
	}

	public List<TelbeTixMessage> getMessages() {

		// Created on first use, so after setMessages(null) the next call starts a new empty list.
		if (null == messages) {
			messages = new ArrayList<>();
		}

		return messages;
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		checkEvent();
		return super.nextEvent();
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

	public String getStato() {
		return stato;
	}

}
