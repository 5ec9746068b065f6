/*
 * Holds what typeDescriptorForElementDecl works out for an element: the ActionScript type name,
 * which may be null, whether the field is an Array, and doc-comment text, which may be null.
 */
package uk.co.fennodex.asxsd;

public class TypeDescriptor {
	private String typeName;
	private boolean array;
	private String documentation;

	public TypeDescriptor(String typeName, boolean array, String documentation) {
		this.typeName = typeName;
		this.array = array;
		this.documentation = documentation;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
