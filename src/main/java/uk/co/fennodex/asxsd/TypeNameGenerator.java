package uk.co.fennodex.asxsd;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

/**
 * Names the ActionScript type for a schema type: a class in the package made from its namespace,
 * or the built-in ActionScript type that a simple type maps to.
 */
public class TypeNameGenerator {
	/**
	 * Keyed by local name only. Lookups first check the XML Schema namespace.
	 */
	private static Map builtinTypes = new HashMap();

	static {
		builtinTypes.put("anyType", "Object");
		builtinTypes.put("anySimpleType", "String");
		builtinTypes.put("string", "String");
		builtinTypes.put("boolean", "Boolean");
		builtinTypes.put("float", "Number");
		builtinTypes.put("double", "Number");
		builtinTypes.put("decimal", "Number");
		// Only int maps to int. short reaches it through its base types, while long reaches
		// decimal and so Number.
		builtinTypes.put("int", "int");
		builtinTypes.put("dateTime", "Date");
	}

	/**
	 * The local part alone where the namespace gives no package.
	 */
	public String getNameFor(QName qname) {
		String packageName = StringUtils.toPackageName(qname.getNamespaceURI());
		String localName = StringUtils.sanitize(qname.getLocalPart());
		// A schema with no target namespace gives the bare local name.
		if (packageName.length() == 0) {
			return localName;
		}
		return new StringBuffer()
				.append(packageName)
				.append(".")
				.append(localName)
				.toString();
	}

	/**
	 * Any other simple type, named or anonymous, takes the type of its nearest base type in the
	 * built-in table, e.g. token gives String and long gives Number.
	 */
	public String typeName(XSDTypeDefinition typeDef) {
		// Complex types must be named here, since QName throws IllegalArgumentException for a null
		// local part. anyType falls through to the table and gives Object.
		if (typeDef instanceof XSDComplexTypeDefinition && !XSDUtils.isXSDAnyType(typeDef)) {
			return getNameFor(new QName(typeDef.getTargetNamespace(), typeDef.getName()));
		}
		while (typeDef != null) {
			if (XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001.equals(typeDef.getTargetNamespace())
				&& builtinTypes.containsKey(typeDef.getName()))
			{
				return (String)builtinTypes.get(typeDef.getName());
			}
			typeDef = typeDef.getBaseType();
		}
		return null;
	}

}
