// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A public class with its doc comment, superclass, fields and methods.
 */
public class ASClassType {
	private String name;
	private String superclass;
	private String docComment;
	private List fields = new ArrayList();
	private List methods = new ArrayList();

	ASClassType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSuperclass(String superclass) {
		this.superclass = superclass;
	}

	public void setDocComment(String docComment) {
		this.docComment = docComment;
	}

	public ASField newField(String name, Visibility visibility, String type) {
		ASField field = new ASField(name, visibility, type);
		fields.add(field);
		return field;
	}

	public ASMethod newMethod(String name, Visibility visibility, String returnType) {
		ASMethod meth = new ASMethod(name, visibility, returnType);
		methods.add(meth);
		return meth;
	}

	void write(StringBuffer out, String indent) {
		writeDocComment(out, docComment, indent);
		out.append(indent).append("public class ").append(name);
		if (superclass != null) {
			out.append(" extends ").append(superclass);
		}
		out.append(" {\n");
		String memberIndent = indent + "\t";
		Iterator i = fields.iterator();
		while (i.hasNext()) {
			((ASField)i.next()).write(out, memberIndent);
		}
		i = methods.iterator();
		while (i.hasNext()) {
			out.append("\n");
			((ASMethod)i.next()).write(out, memberIndent);
		}
		out.append(indent).append("}\n");
	}

	/**
	 * Writes the text with " *" after each line break, closed on its last line.
	 */
	static void writeDocComment(StringBuffer out, String doc, String indent) {
		if (doc == null) {
			return;
		}
		String text = doc.replaceAll("\r?\n", "\n" + indent + " *");
		out.append(indent).append("/**").append(text);
		out.append(text.endsWith(" *") ? "/\n" : " */\n");
	}

}
