package uk.co.fennodex.asxsd;

import org.eclipse.xsd.XSDNamedComponent;

/**
 * Names the generated fields; holds no state, so every instance gives the same names.
 */
public class VariableNameGenerator {

	/**
	 * The field for an attribute or element declaration: its sanitized name.
	 */
	public String fieldName(XSDNamedComponent decl) {
		// E.g. "a-b" and "a.b" both give the field a_b.
		return StringUtils.sanitize(decl.getName());
	}

}
