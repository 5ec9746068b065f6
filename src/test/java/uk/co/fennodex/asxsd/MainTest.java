/*
 * Runs Main end to end on small schemas and checks the generated text. For value classes it checks
 * the superclass, the doc comment, the field order and the names given to anonymous types. For
 * marshalers it checks an element, a derived type, an optional element and a repeated element.
 */
package uk.co.fennodex.asxsd;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The two jobs of a run: value classes and marshalers.
 */
public class MainTest {
	/**
	 * Order extends Base and adds a required, an optional and an unbounded element plus an
	 * attribute; the global element "order" uses Order.
	 */
	private static final String SCHEMA =
		"<xs:complexType name='Base'><xs:attribute name='id' type='xs:int'/></xs:complexType>"
		+ "<xs:complexType name='Order'><xs:annotation><xs:documentation>An order.</xs:documentation></xs:annotation>"
		+ "<xs:complexContent><xs:extension base='t:Base'><xs:sequence>"
		+ "<xs:element name='name' type='xs:string'/>"
		+ "<xs:element name='note' type='xs:string' minOccurs='0'/>"
		+ "<xs:element name='line' type='xs:int' maxOccurs='unbounded'/>"
		+ "</xs:sequence><xs:attribute name='code' type='xs:string'/></xs:extension></xs:complexContent></xs:complexType>"
		+ "<xs:element name='order' type='t:Order'/>";

	@Test
	public void writesValueClasses() throws Exception {
		String order = Schemas.generate(SCHEMA, "com/example/t/Order.as");
		assertTrue(order, order.startsWith("package com.example.t {\n\t/**\n\t * An order.\n\t */\n"
				+ "\tpublic class Order extends com.example.t.Base {\n"));
		// The attribute's field comes before the element fields.
		assertTrue(order, order.contains("\t\tpublic var code:String;\n\t\tpublic var name:String;\n\t\tpublic var note:String;\n"));
		// The repeated element becomes an Array, whose doc gives the item type and its
		// occurrences.
		assertTrue(order, order.contains("\t\t/**Elements of type {@link int}\n\t\t *minOccurs 1, maxOccurs unbounded */\n\t\tpublic var line:Array;\n"));
		assertTrue(Schemas.generate(SCHEMA, "com/example/t/Base.as").contains("public class Base {\n\t\tpublic var id:int;\n"));
		// The fragment is cut off inside an attribute name, so A, B and L each finish it with
		// their own attribute.
		String anonymous = "<xs:sequence><xs:element name='entry' maxOccurs='2'><xs:complexType><xs:attribute name='";
		String types = "<xs:complexType name='A'>" + anonymous + "a' type='xs:int'/></xs:complexType></xs:element></xs:sequence></xs:complexType>"
				+ "<xs:complexType name='B'>" + anonymous + "b' type='xs:int'/></xs:complexType></xs:element></xs:sequence></xs:complexType>"
				+ "<xs:complexType name='L'><xs:sequence><xs:element name='list'><xs:complexType>" + anonymous
				+ "c' type='xs:int'/></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType>";
		String entry = Schemas.generate(types, "Element_B_entry.as");
		// A and B both hold an element named entry. The containing type's name tells the two
		// anonymous classes apart, and they have no package folder.
		assertTrue(entry, entry.contains("public class Element_B_entry {\n\t\tpublic var b:int;\n"));
		String list = Schemas.generate(types, "com/example/t/L.as");
		// "list" holds only a repeated entry, so it is a list container and becomes an Array of
		// the entry's type.
		assertTrue(list, list.contains("/** Elements of type {@link Element_L_list_entry} */\n\t\tpublic var list:Array;"));
	}

	@Test
	public void writesMarshalers() throws Exception {
		String marshaler = Schemas.generate(SCHEMA, "com/example/t/Marshaler.as");
		// The element converter makes the element and passes it to the type's converter, which
		// fills it.
		assertTrue(marshaler, marshaler.contains("public static function marshalElement_order(thisObject:com.example.t.Order):XML {\n"
				+ "\t\t\tvar _result:XML = <order/>;\n"
				+ "\t\t\tcom.example.t.Marshaler.marshalOrder(_result, thisObject);\n"
				+ "\t\t\treturn _result;\n"));
		// The string attribute goes through the built-in converter of the XSD namespace's class,
		// which is written into that namespace's package.
		assertTrue(marshaler, marshaler.contains("public static function marshalOrder(_result:XML, thisObject:com.example.t.Order):XML {\n"
				+ "\t\t\t_result.@code = org.w3.www._2001.XMLSchema.Marshaler.marshalstring(thisObject.code);\n"));
		assertTrue(marshaler, marshaler.contains("\t\t\tif (thisObject.note != null) {\n\t\t\t\tvar note:XML = <note/>;\n"));
		assertTrue(marshaler, marshaler.contains("\t\t\tfor each (var _child in thisObject.line) {\n"
				+ "\t\t\t\t_result.appendChild(org.w3.www._2001.XMLSchema.Marshaler.marshalint(_child));\n"));
		assertTrue(Schemas.generate(SCHEMA, "org/w3/www/_2001/XMLSchema/Marshaler.as").contains("marshalint(thisValue:int):String {"));
	}

	@Test
	public void unreadableSchemaLoadsAsNull() {
		// A missing file gives null rather than an exception.
		assertNull(Main.loadSchema("no-such-schema.xsd"));
	}

}
