/*
 * Checks which global elements count as list containers.
 */
package uk.co.fennodex.asxsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.xsd.XSDSchema;
import org.junit.Test;

public class XSDUtilsTest {

	@Test
	public void listContainerHoldsExactlyOneRepeatedElement() throws Exception {
		XSDSchema schema = Schemas.load(
			"<xs:element name='list'><xs:complexType><xs:sequence><xs:element name='item' type='xs:int' maxOccurs='2'/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name='single'><xs:complexType><xs:sequence><xs:element name='item' type='xs:int'/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name='attributed'><xs:complexType><xs:sequence><xs:element name='item' type='xs:int' maxOccurs='unbounded'/></xs:sequence>"
			+ "<xs:attribute name='a' type='xs:int'/></xs:complexType></xs:element>");
		String ns = "http://example.com/t";
		// maxOccurs 2 is enough to make the entry repeated; the entry's declaration itself is
		// returned.
		assertEquals("item", XSDUtils.getElementIfContainerForList(schema.resolveElementDeclaration(ns, "list")).getName());
		// A single occurrence makes no list.
		assertNull(XSDUtils.getElementIfContainerForList(schema.resolveElementDeclaration(ns, "single")));
		// An attribute rules out a list, even with an unbounded entry.
		assertNull(XSDUtils.getElementIfContainerForList(schema.resolveElementDeclaration(ns, "attributed")));
	}

}
