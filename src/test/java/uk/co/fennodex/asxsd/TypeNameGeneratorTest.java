/*
 * Checks that simple types take the ActionScript type of their nearest built-in base.
 */
package uk.co.fennodex.asxsd;

import static org.junit.Assert.assertEquals;

import org.eclipse.xsd.XSDSchema;
import org.junit.Test;

public class TypeNameGeneratorTest {

	@Test
	public void simpleTypesTakeTheirNearestBuiltinType() throws Exception {
		XSDSchema schema = Schemas.load(
			"<xs:simpleType name='Code'><xs:restriction base='xs:token'/></xs:simpleType>");
		TypeNameGenerator nameGen = new TypeNameGenerator();
		String xs = "http://www.w3.org/2001/XMLSchema";
		assertEquals("Date", nameGen.typeName(schema.resolveSimpleTypeDefinition(xs, "dateTime")));
		// short has no table entry; its base chain reaches int.
		assertEquals("int", nameGen.typeName(schema.resolveSimpleTypeDefinition(xs, "short")));
		// Code restricts token, whose base chain reaches string.
		assertEquals("String", nameGen.typeName(schema.resolveSimpleTypeDefinition("http://example.com/t", "Code")));
	}

}
