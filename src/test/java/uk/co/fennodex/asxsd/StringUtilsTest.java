/*
 * Checks how namespace URIs become package names.
 */
package uk.co.fennodex.asxsd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void packageNameFromNamespace() {
		assertEquals("com.example.po", StringUtils.toPackageName("http://example.com/po"));
		// "2001" starts with a digit, so it gets a leading underscore.
		assertEquals("org.w3.www._2001.XMLSchema", StringUtils.toPackageName("http://www.w3.org/2001/XMLSchema"));
		// With no "://", the URI splits at ':' in order, and '-' becomes '_'.
		assertEquals("urn.a_b.c", StringUtils.toPackageName("urn:a-b:c"));
		assertEquals("", StringUtils.toPackageName(null));
	}

}
