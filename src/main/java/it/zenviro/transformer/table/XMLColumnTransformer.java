/*
 * Builds a Column from the attributes of the start element at a stream reader's current position.
 * transform peeks that element without consuming it and passes it to one private setter per
 * attribute. Each setter looks the attribute up by the name of an enum constant and passes a value
 * to the matching Column setter only when the attribute is present, so absent attributes leave the
 * Column as constructed. A failure to peek is rethrown as an unchecked exception.
 */
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.input.GraphComp;

import java.io.Serializable;
import java.util.Optional;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

class XMLColumnTransformer implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Enum containing the attributes name
	 */
	private enum ColumnAttribute {
		/**
		 * Each constant's name() is the exact, case-sensitive attribute name searched for. It is
		 * built into a QName with no namespace, so renaming a constant changes which attribute is
		 * read, and namespaced attributes never match.
		 */
		Cod, // code
		Txt, // text
		Tip, // type
		Lun, // length
		Ogg, // telbetixClass
		Fill, // fill
		IO, // inputOutput
		Dpy, // display
		Aut, // authority
		ETxt, // simple text
		Grp, // group
		Cmp, // graphCmp
		Ext, // extension
		Formula, // formula
		TfK, // textFocusKey
		PfK, // pageFocusKey
		SfK, // sectionFocusKey
		Tooltip, // tooltip
		Fmt // fmt
	}

	/**
	 * Like every setter here except setCmp and setTooltip, this copies the attribute's string
	 * value unchanged.
	 */
	private static void setAut(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Aut.name())))
				.ifPresent(attr -> column.setAut(attr.getValue()));
	}

	private static void setCode(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Cod.name())))
				.ifPresent(attr -> column.setCode(attr.getValue()));
	}

	private static void setDpy(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Dpy.name())))
				.ifPresent(attr -> column.setDpy(attr.getValue()));
	}

	private static void setETxt(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.ETxt.name())))
				.ifPresent(attr -> column.setETxt(attr.getValue()));
	}

	private static void setFill(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Fill.name())))
				.ifPresent(attr -> column.setFill(attr.getValue()));
	}

	private static void setGrp(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Grp.name())))
				.ifPresent(attr -> column.setGrp(attr.getValue()));
	}

	private static void setInputOutput(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.IO.name())))
				.ifPresent(attr -> column.setIO(attr.getValue()));
	}


	private static void setFormula(Column column,
			StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Formula.name())))
		.ifPresent(attr -> column.setFormula(attr.getValue()));		
	}

	private static void setLun(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Lun.name())))
				.ifPresent(attr -> column.setLun(attr.getValue()));
	}

	private static void setTelbetixClass(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Ogg.name())))
				.ifPresent(attr -> column.setOgg(attr.getValue()));
	}

	private static void setText(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Txt.name())))
				.ifPresent(attr -> column.setText(attr.getValue()));
	}

	private static void setTip(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Tip.name())))
				.ifPresent(attr -> column.setTip(attr.getValue()));
	}

	/**
	 * Maps the attribute to its string first, so one lookup sets both the raw value and the
	 * GraphComp parsed from it, or sets neither when the attribute is absent.
	 */
	private static void setCmp(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Cmp.name()))).map(attr -> attr.getValue())
		.ifPresent(value -> {
			column.setCmp(value);
			column.setGraphComp(GraphComp.fromString(value));
		});
	}
	
	private static void setExt(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Ext.name()))).ifPresent(attr -> column.setExtension(attr.getValue()));		
	}

	private static void setTfK(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.TfK.name()))).ifPresent(attr -> column.setTfk(attr.getValue()));
	}
	
	private static void setPfK(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.PfK.name()))).ifPresent(attr -> column.setPfk(attr.getValue()));		
	}

	private static void setSfK(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.SfK.name()))).ifPresent(attr -> column.setSfk(attr.getValue()));
	}
	private static void setTooltip(Column column, StartElement startElement) {
		// Only a value equal to "Yes", ignoring case, gives true: "yes" yields true, while "Y" or
		// "true" yield false. An absent attribute leaves the tooltip setting untouched.
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Tooltip.name()))).ifPresent(attr -> column.setTooltip(attr.getValue().equalsIgnoreCase("Yes")));
	}
	
	private static void setFmt(Column column, StartElement startElement) {
		Optional.ofNullable(startElement.getAttributeByName(new QName(ColumnAttribute.Fmt.name()))).ifPresent(attr -> column.setFmt(attr.getValue()));
	}

	/**
	 * The reader's next event must be a start element. peek returns null at the end of the stream,
	 * which fails with a NullPointerException, and any other kind of event makes asStartElement
	 * throw a ClassCastException.
	 */
	public static Column transform(XMLEventReader reader) {
		Column column = new Column();
		try {
			// Peeking leaves the element in the stream, so the caller's next nextEvent still
			// returns this same start element.
			StartElement startElement = reader.peek().asStartElement();

			setCode(column, startElement);
			setText(column, startElement);
			setLun(column, startElement);
			setFill(column, startElement);
			setDpy(column, startElement);
			setTip(column, startElement);
			setAut(column, startElement);
			setETxt(column, startElement);
			setGrp(column, startElement);
			setTelbetixClass(column, startElement);
			setInputOutput(column, startElement);
			setCmp(column, startElement);
			setExt(column, startElement);
			setFormula(column, startElement);
			setTfK(column, startElement);
			setPfK(column, startElement);
			setSfK(column, startElement);
			setTooltip(column, startElement);
			setFmt(column, startElement);
			
			return column;
		} catch (XMLStreamException e) {
			throw new RuntimeException(e);
		}
	}
}
