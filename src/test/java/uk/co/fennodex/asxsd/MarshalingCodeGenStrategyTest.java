/*
 * Runs Main on small schemas and checks the marshaler text written for built-in types and for list
 * containers.
 */
package uk.co.fennodex.asxsd;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MarshalingCodeGenStrategyTest {

	@Test
	public void builtinTypesCoerceToText() throws Exception {
		// The anyURI attribute prints a warning to System.err. The stream is captured here and put
		// back in finally, even if generation fails.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		String marshaler;
		try {
			// Attributes of four built-in types make one converter for each.
			marshaler = Schemas.generate("<xs:complexType name='A'>"
					+ "<xs:attribute name='i' type='xs:int'/><xs:attribute name='s' type='xs:string'/>"
					+ "<xs:attribute name='u' type='xs:anyURI'/><xs:attribute name='d' type='xs:dateTime'/>"
					+ "</xs:complexType>",
					"org/w3/www/_2001/XMLSchema/Marshaler.as");
		}
		finally {
			System.setErr(stderr);
		}
		assertTrue(marshaler, marshaler.contains("marshalint(thisValue:int):String {\n\t\t\treturn String(thisValue);\n"));
		assertTrue(marshaler, marshaler.contains("marshalstring(thisValue:String):String {\n\t\t\treturn thisValue;\n"));
		// anyURI has no conversion, so the value passes through with a marker comment.
		assertTrue(marshaler, marshaler.contains("marshalanyURI(thisValue:String):String {\n"
				+ "\t\t\treturn thisValue /* <-- didn't know how to convert */;\n"));
		assertTrue(err.toString(), err.toString().contains("Unable to produce type convertion expression for http://www.w3.org/2001/XMLSchema#anyURI"));
		// monthUTC counts from 0, so March gives 2; 101+2 = 103, and slice(1) leaves "03".
		assertTrue(marshaler, marshaler.contains("marshaldateTime(thisValue:Date):String {\n"
				+ "\t\t\tvar _result:String = \"\";\n\t\t\t_result += thisValue.fullYearUTC;\n"
				+ "\t\t\t_result += \"-\";\n\t\t\t_result += String(101+thisValue.monthUTC).slice(1);\n"));
		// Milliseconds are written only when not zero: 250 gives 0.25, and slice(1) leaves ".25".
		assertTrue(marshaler, marshaler.contains("\t\t\tif (thisValue.millisecondsUTC != 0) {\n"
				+ "\t\t\t\t_result += String(thisValue.millisecondsUTC/1000).slice(1);\n\t\t\t}\n"
				+ "\t\t\t_result += \"Z\";\n\t\t\treturn _result;\n"));
	}

	@Test
	public void listContainersLoopOverTheirEntries() throws Exception {
		// "items" inside Order and the global "ids" each hold one unbounded element, so both are
		// list containers, one with complex entries and one with simple entries.
		String marshaler = Schemas.generate(
			"<xs:complexType name='Item'><xs:attribute name='id' type='xs:int'/></xs:complexType>"
			+ "<xs:complexType name='Order'><xs:sequence><xs:element name='items'><xs:complexType><xs:sequence>"
			+ "<xs:element name='item' type='t:Item' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType>"
			+ "<xs:element name='ids'><xs:complexType><xs:sequence><xs:element name='id' type='xs:int' maxOccurs='unbounded'/>"
			+ "</xs:sequence></xs:complexType></xs:element>",
			"com/example/t/Marshaler.as");
		// Each Item gets a new <item/>, filled by marshalItem and appended to items, which then
		// goes into _result.
		assertTrue(marshaler, marshaler.contains("\t\t\tvar items:XML = <items/>;\n"
				+ "\t\t\tfor each (var _child:com.example.t.Item in thisObject.items) {\n"
				+ "\t\t\t\tvar item:XML = <item/>;\n"
				+ "\t\t\t\tcom.example.t.Marshaler.marshalItem(item, _child);\n"
				+ "\t\t\t\titems.appendChild(item);\n\t\t\t}\n"
				+ "\t\t\t_result.appendChild(items);\n"));
		// The list element takes the Array itself as thisObject.
		assertTrue(marshaler, marshaler.contains("marshalElement_ids(thisObject:Array):XML {\n"
				+ "\t\t\tvar _result:XML = <ids/>;\n"
				+ "\t\t\t// process child sequence elements,\n"
				+ "\t\t\tfor each (var _child:int in thisObject) {\n"
				+ "\t\t\t\t_result.appendChild(org.w3.www._2001.XMLSchema.Marshaler.marshalint(_child));\n\t\t\t}\n"
				+ "\t\t\treturn _result;\n"));
	}

}
