/*
 * Checks the StAX readers that turn XML replies into messages and tables: MessageEventReader
 * collects messages and the outcome state, and XMLToTelbetixTable builds columns and rows from a
 * Griglia element.
 */
package it.zenviro.transformer.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import it.zenviro.loocup.connector.reader.MessageEventReader;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.junit.jupiter.api.Test;

class XMLReadersTest {

	private static XMLEventReader reader(String xml) throws Exception {
		return XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml));
	}

	@Test
	void messagesAndStateCountOnlyInsideMessaggi() throws Exception {
		// A Messaggio and an Esito are placed before Messaggi to show that elements outside it are
		// ignored: only "first" and "second" are counted, and the state is KO, not X.
		MessageEventReader reader = new MessageEventReader(reader("<Base><Messaggio Gravita=\"ERROR\" Testo=\"out\"/><Esito Stato=\"X\"/>"
				+ "<Messaggi> <Messaggio Gravita=\"WARN\" Modo=\"PM\" Testo=\"first\"/> <Messaggio Gravita=\"INFO\" Testo=\"second\"/>"
				+ " <Esito Stato=\"KO\"/></Messaggi></Base>"));
		// The messages and the state are read only after flush has consumed the events.
		reader.flush();
		assertEquals(2, reader.getMessages().size());
		TelbeTixMessage first = reader.getMessages().get(0);
		assertEquals(TelbeTixMessage.Gravity.WARN, first.getGravity());
		assertEquals("first", first.getMessage());
		assertEquals(TelbeTixMessage.Mode.PM, first.getMode());
		// A message with no Modo attribute is expected to take mode TN.
		assertEquals(TelbeTixMessage.Mode.TN, reader.getMessages().get(1).getMode());
		assertEquals("KO", reader.getStato());

		MessageEventReader none = new MessageEventReader(reader("<Base><Esito Stato=\"OK\"/></Base>"));
		none.flush();
		// An Esito outside Messaggi leaves the state null.
		assertNull(none.getStato());
	}

	@Test
	void columnTakesItsAttributesAndRowsTheirCells() throws Exception {
		XMLEventReader reader = reader("<Griglia><Colonna Cod=\"A\" Txt=\"Alpha\" Lun=\"5\" Grp=\"G\" Ogg=\"CNCLI\" IO=\"I\" Tooltip=\"yes\"/>"
				+ "<Colonna Cod=\"B\"/><Riga><Cella Cod=\"A\" Codice=\"a1\" Testo=\"A one\"/></Riga></Griglia>");
		// Consumes the start-document event so that transform begins at the Griglia element.
		reader.nextEvent();
		TelbetixTable table = XMLToTelbetixTable.transform(reader);
		Column a = table.getColumn(0);
		// Each attribute lands in its own getter, and an Ogg of "CNCLI" is expected to give the
		// canonical form "CN;CLI".
		assertEquals("A|Alpha|5|G|CNCLI|I|CN;CLI", String.join("|", a.getCode(), a.getText(), a.getLun(), a.getGrp(), a.getOgg(), a.getIO(), a.getCanonicalForm()));
		// A column declared with only Cod has a null text.
		assertNull(table.getColumn(1).getText());
		assertEquals("A one", table.getRows().get(0).get("A").getTelbetixObject().getTesto());
		// A row with no cell for column B still answers for B, with a null object.
		assertNull(table.getRows().get(0).get("B").getTelbetixObject());
	}
}
