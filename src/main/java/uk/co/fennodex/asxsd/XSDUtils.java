package uk.co.fennodex.asxsd;

import java.util.List;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

/**
 * Questions about schema components that the builders share.
 */
public class XSDUtils {

	public static boolean isXSDAnyType(XSDTypeDefinition typeDef) {
		// A type named anyType in any other namespace does not match.
		return XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001.equals(typeDef.getTargetNamespace())
			&& "anyType".equals(typeDef.getName());
	}

	/**
	 * True when typeDef, or one of its base types up to anyType, is the named type.
	 */
	public static boolean typeIsA(XSDTypeDefinition typeDef, String namespace, String name) {
		while (true) {
			// Comparing from the given strings lets an anonymous type or one without a namespace
			// fail the test without an exception.
			if (name.equals(typeDef.getName()) && namespace.equals(typeDef.getTargetNamespace())) {
				return true;
			}
			XSDTypeDefinition baseType = typeDef.getBaseType();
			// A type that is its own base ends the walk at the root, as a null base does.
			if (baseType == null || baseType == typeDef) {
				return false;
			}
			typeDef = baseType;
		}
	}

	public static boolean isMultiplyOccuring(XSDParticle particle) {
		// UNBOUNDED is negative, so it fails the > 1 test and needs its own check.
		return particle.getMaxOccurs() == XSDParticle.UNBOUNDED || particle.getMaxOccurs() > 1;
	}

	/**
	 * An element whose complex type has no attributes and a sequence of exactly one multiply
	 * occurring element is a container for a list of that element, which is returned (resolved);
	 * null for any other element.
	 */
	public static XSDElementDeclaration getElementIfContainerForList(XSDElementDeclaration elementDecl) {
		// Resolved, so an element given by ref is judged by the declaration it refers to.
		XSDTypeDefinition typeDef = elementDecl.getResolvedElementDeclaration().getTypeDefinition();
		if (!(typeDef instanceof XSDComplexTypeDefinition)) {
			return null;
		}
		XSDComplexTypeDefinition ctype = (XSDComplexTypeDefinition)typeDef;
		// Any attribute use disqualifies the element, as does simple or empty content.
		if (!ctype.getAttributeUses().isEmpty() || !(ctype.getContent() instanceof XSDParticle)) {
			return null;
		}
		XSDParticle particle = (XSDParticle)ctype.getContent();
		if (!(particle.getContent() instanceof XSDModelGroup)) {
			return null;
		}
		XSDModelGroup modelGroup = (XSDModelGroup)particle.getContent();
		List particles = modelGroup.getParticles();
		// maxOccurs of 2 counts as repeated. The occurrence of the sequence itself is not checked.
		if (!modelGroup.getCompositor().equals(XSDCompositor.SEQUENCE_LITERAL) || particles.size() != 1) {
			return null;
		}
		XSDParticle part = (XSDParticle)particles.get(0);
		// A single repeated nested group does not qualify.
		if (part.getContent() instanceof XSDElementDeclaration && isMultiplyOccuring(part)) {
			return ((XSDElementDeclaration)part.getContent()).getResolvedElementDeclaration();
		}
		return null;
	}

}
