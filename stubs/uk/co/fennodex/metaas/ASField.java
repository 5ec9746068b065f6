// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

/**
 * A field, written "public var name:Type;" under its doc comment; a null type is left untyped.
 */
public class ASField {
	private String name;
	private Visibility visibility;
	private String type;
	private String docComment;

	ASField(String name, Visibility visibility, String type) {
		this.name = name;
		this.visibility = visibility;
		this.type = type;
	}

	public void setDocComment(String docComment) {
		this.docComment = docComment;
	}

	void write(StringBuffer out, String indent) {
		ASClassType.writeDocComment(out, docComment, indent);
		out.append(indent).append(visibility).append(" var ").append(name);
		if (type != null) {
			out.append(":").append(type);
		}
		out.append(";\n");
	}

}
