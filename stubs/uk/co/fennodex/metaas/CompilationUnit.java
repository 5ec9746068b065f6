// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

/**
 * One .as file: a package block holding one class; a null package name is the top-level package.
 */
public class CompilationUnit {
	private String packageName;
	private ASClassType type;

	CompilationUnit(String packageName, String className) {
		this.packageName = packageName;
		this.type = new ASClassType(className);
	}

	public String getPackageName() {
		return packageName;
	}

	public ASClassType getType() {
		return type;
	}

	String text() {
		StringBuffer out = new StringBuffer().append("package ");
		if (packageName != null) {
			out.append(packageName).append(" ");
		}
		out.append("{\n");
		type.write(out, "\t");
		return out.append("}\n").toString();
	}

}
