// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

/**
 * An if statement, written "if (condition) { ... }".
 */
public class ASIfStatement extends StatementContainer {

	ASIfStatement(String condition) {
		super(new StringBuffer().append("if (").append(condition).append(")").toString());
	}

}
