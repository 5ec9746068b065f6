package uk.co.fennodex.asxsd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.xsd.XSDAttributeDeclaration;

/**
 * Turns schema names into ActionScript identifiers, package names and E4X accessors.
 */
public class StringUtils {

	/**
	 * Each character that can't stand in an ActionScript identifier becomes '_'.
	 */
	public static String sanitize(String name) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Character.isLetterOrDigit also accepts non-ASCII letters. A leading digit is kept,
			// e.g. "a-b" gives "a_b" and "1x" gives "1x".
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
				result.append(c);
			}
			else {
				result.append('_');
			}
		}
		return result.toString();
	}

	/**
	 * The host's labels reversed, then the path's segments, e.g. "http://example.com/po" gives
	 * "com.example.po"; a URI with no host, such as "urn:a:b", gives its parts in order. Parts
	 * starting with a digit get a leading '_'; null or "" gives "".
	 */
	public static String toPackageName(String namespaceURI) {
		if (namespaceURI == null) {
			return "";
		}
		List parts = new ArrayList();
		String rest = namespaceURI;
		int hostStart = namespaceURI.indexOf("://");
		if (hostStart != -1) {
			rest = namespaceURI.substring(hostStart + 3);
			int hostEnd = rest.indexOf('/');
			if (hostEnd == -1) {
				hostEnd = rest.length();
			}
			String[] labels = rest.substring(0, hostEnd).split("\\.");
			for (int i = labels.length - 1; i >= 0; i--) {
				parts.add(labels[i]);
			}
			rest = rest.substring(hostEnd);
		}
		// A leading '/' and doubled separators give empty parts, which the loop below skips.
		parts.addAll(Arrays.asList(rest.split("[:/]")));
		StringBuffer result = new StringBuffer();
		Iterator i = parts.iterator();
		while (i.hasNext()) {
			String part = (String)i.next();
			if (part.length() == 0) {
				continue;
			}
			if (result.length() > 0) {
				result.append(".");
			}
			// "2001" becomes "_2001", since an identifier can't start with a digit.
			if (Character.isDigit(part.charAt(0))) {
				result.append("_");
			}
			result.append(sanitize(part));
		}
		return result.toString();
	}

	/**
	 * The E4X accessor for the attribute: "@name", or @["name"] where the name is no identifier.
	 */
	public static String attrAccess(XSDAttributeDeclaration attrDecl) {
		String name = attrDecl.getName();
		// A name such as "a-b" or "1a" is written as @["a-b"].
		if (name.equals(sanitize(name)) && !Character.isDigit(name.charAt(0))) {
			return new StringBuffer().append("@").append(name).toString();
		}
		return new StringBuffer().append("@[\"").append(name).append("\"]").toString();
	}

}
