// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of statements, written under its header inside braces; nested blocks are indented one
 * tab more.
 */
public class StatementContainer {
	private String header;
	private List statements = new ArrayList();

	StatementContainer(String header) {
		this.header = header;
	}

	public void addStmt(String stmt) {
		statements.add(new StringBuffer().append(stmt).append(";").toString());
	}

	void addLine(String line) {
		statements.add(line);
	}

	public ASIfStatement newIf(String condition) {
		ASIfStatement stmt = new ASIfStatement(condition);
		statements.add(stmt);
		return stmt;
	}

	public StatementContainer newForEachIn(String declaration, String expression) {
		StatementContainer loop = new StatementContainer(new StringBuffer()
				.append("for each (")
				.append(declaration)
				.append(" in ")
				.append(expression)
				.append(")")
				.toString());
		statements.add(loop);
		return loop;
	}

	String header() {
		return header;
	}

	void write(StringBuffer out, String indent) {
		out.append(indent).append(header()).append(" {\n");
		Iterator i = statements.iterator();
		while (i.hasNext()) {
			Object stmt = i.next();
			if (stmt instanceof StatementContainer) {
				((StatementContainer)stmt).write(out, indent + "\t");
			}
			else {
				out.append(indent).append("\t").append(stmt).append("\n");
			}
		}
		out.append(indent).append("}\n");
	}

}
