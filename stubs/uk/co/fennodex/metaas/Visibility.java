// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

/**
 * The access keyword written before a field or method.
 */
public final class Visibility {
	public static final Visibility PUBLIC = new Visibility("public");

	private String keyword;

	private Visibility(String keyword) {
		this.keyword = keyword;
	}

	public String toString() {
		return keyword;
	}

}
