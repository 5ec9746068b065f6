// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

/**
 * One method parameter, written "name:Type".
 */
public class ASArg {
	String name;
	String type;

	ASArg(String name, String type) {
		this.name = name;
		this.type = type;
	}

}
