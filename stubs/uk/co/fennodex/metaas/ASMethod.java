// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A method, written "public static function name(p:T, q:U):R { ... }".
 */
public class ASMethod extends StatementContainer {
	private String name;
	private Visibility visibility;
	private String returnType;
	private boolean staticMethod;
	private List params = new ArrayList();

	ASMethod(String name, Visibility visibility, String returnType) {
		super(null);
		this.name = name;
		this.visibility = visibility;
		this.returnType = returnType;
	}

	public ASArg addParam(String name, String type) {
		ASArg arg = new ASArg(name, type);
		params.add(arg);
		return arg;
	}

	public void addComment(String text) {
		addLine(new StringBuffer().append("//").append(text).toString());
	}

	public void setStatic(boolean staticMethod) {
		this.staticMethod = staticMethod;
	}

	String header() {
		StringBuffer result = new StringBuffer().append(visibility);
		if (staticMethod) {
			result.append(" static");
		}
		result.append(" function ").append(name).append("(");
		Iterator i = params.iterator();
		while (i.hasNext()) {
			ASArg arg = (ASArg)i.next();
			result.append(arg.name).append(":").append(arg.type);
			if (i.hasNext()) {
				result.append(", ");
			}
		}
		return result.append("):").append(returnType).toString();
	}

}
