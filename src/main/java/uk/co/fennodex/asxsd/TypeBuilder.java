/*
 * Maps XSD type definitions and element declarations to ActionScript type names, building one
 * representation class per complex type in the shared project on first request. Each class is
 * cached under a string key, either the named type's QName or a path-derived key for an anonymous
 * element type, and is registered before its content is processed. A type reached again while its
 * own fields are being resolved therefore reuses the unfinished class. Processing sets the
 * superclass, the class doc comment, one public field per attribute use and one per element of a
 * top-level sequence.
 */
package uk.co.fennodex.asxsd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDNamedComponent;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Element;

import uk.co.fennodex.metaas.ASClassType;
import uk.co.fennodex.metaas.ASField;
import uk.co.fennodex.metaas.ASProject;
import uk.co.fennodex.metaas.CompilationUnit;
import uk.co.fennodex.metaas.Visibility;

public class TypeBuilder {
	private TypeNameGenerator nameGen;
	private VariableNameGenerator varGen = new VariableNameGenerator();
	private ASProject project;
	/**
	 * String keys to CompilationUnit; entries are never removed, so later lookups for the same
	 * type return the same class.
	 */
	private Map representationClassesByQName = new HashMap();

	public TypeBuilder(ASProject project, TypeNameGenerator nameGen) {
		this.nameGen = nameGen;
		this.project = project;
	}

	/**
	 * Complex types resolve through their generated class, qualified as package.Name when the unit
	 * has a package; other types take the name generator's name.
	 */
	public String typeNameFor(XSDTypeDefinition typeDef) {
		if (typeDef instanceof XSDComplexTypeDefinition) {
			CompilationUnit unit = representationClassForComplexType((XSDComplexTypeDefinition)typeDef);
			if (unit.getPackageName() == null) {
				return unit.getType().getName();
			}
			else {
				return new StringBuffer()
						.append(unit.getPackageName())
						.append(".")
						.append(unit.getType().getName())
						.toString();
			}
		}
		return nameGen.typeName(typeDef);
	}

	/**
	 * References are resolved first so the referenced declaration decides the type; list
	 * containers become Array, a named type goes through typeNameFor(type), an anonymous complex
	 * type gets its own per-element class, and an anonymous simple type falls back to the name
	 * generator.
	 */
	public String typeNameFor(XSDElementDeclaration elementDecl) {
		if (elementDecl.isElementDeclarationReference()) {
			elementDecl = elementDecl.getResolvedElementDeclaration();
		}
		XSDElementDeclaration listElement = XSDUtils.getElementIfContainerForList(elementDecl);
		if (listElement != null) {
			return "Array";
		}
		XSDTypeDefinition typeDef = elementDecl.getType();
		if (typeDef!=null && typeDef.getName()!=null) {
			return typeNameFor(typeDef);
		}
		else {
			typeDef = elementDecl.getAnonymousTypeDefinition();
			if (typeDef instanceof XSDComplexTypeDefinition) {
				CompilationUnit unit = representationClassForComplexType(elementDecl);
				if (unit.getPackageName() == null) {
					return unit.getType().getName();
				}
				else {
					return new StringBuffer()
							.append(unit.getPackageName())
							.append(".")
							.append(unit.getType().getName())
							.toString();
				}
			}
		}
		return nameGen.typeName(typeDef);
	}

	public CompilationUnit representationClassForComplexType(XSDComplexTypeDefinition typeDef) {
		CompilationUnit result = (CompilationUnit)representationClassesByQName.get(typeDef.getQName());
		if (result == null) {
			result = project.newClass(nameGen.typeName(typeDef));
			// Registered before processComplexType runs because processing resolves field types
			// through typeNameFor and can come back to this same type; without the early put a
			// self-referencing type would recurse without end.
			representationClassesByQName.put(typeDef.getQName(), result);
			processComplexType(typeDef, result);
		}
		return result;
	}

	public CompilationUnit representationClassForComplexType(XSDElementDeclaration elementDecl) {
		// Keys for anonymous element types are "Element_" plus the element name, stringified, to
		// separate them from named types' QName keys; a local element's name follows the names of
		// the types and elements around it, so equal local names in different types stay apart.
		StringBuffer localName = new StringBuffer().append(elementDecl.getName());
		// Walks up to the schema, prefixing each named container, e.g. element line inside element
		// items inside type Order gives Order_items_line; unnamed particles, groups and anonymous
		// types add nothing.
		for (XSDConcreteComponent c = elementDecl.getContainer(); !(c instanceof XSDSchema); c = c.getContainer()) {
			if (c instanceof XSDNamedComponent && ((XSDNamedComponent)c).getName() != null) {
				localName.insert(0, "_").insert(0, ((XSDNamedComponent)c).getName());
			}
		}
		QName qname = new QName(elementDecl.getTargetNamespace(), new StringBuffer().append("Element_").append(localName).toString());
		CompilationUnit result = (CompilationUnit)representationClassesByQName.get(qname.toString());
		if (result == null) {
			result = project.newClass(nameGen.getNameFor(qname));
			representationClassesByQName.put(qname.toString(), result);
			// This cast fails with ClassCastException if the element's type is not complex;
			// typeNameFor calls this overload only after that check.
			processComplexType((XSDComplexTypeDefinition)elementDecl.getTypeDefinition(), result);
		}
		return result;
	}

	private void processComplexType(XSDComplexTypeDefinition typeDef, CompilationUnit unit) {
		ASClassType clazz = unit.getType();
		processComplexTypeBaseType(typeDef, clazz);
		processComplexTypeAnnotation(typeDef, clazz);
		processAllComplexTypeAttributes(typeDef, clazz);
		processAllComplexTypeElements(typeDef, clazz);
	}

	/**
	 * An anyType base adds no superclass; any other base is named through the name generator only,
	 * so no class is created or cached for it here.
	 */
	private void processComplexTypeBaseType(XSDComplexTypeDefinition typeDef, ASClassType clazz) {
		XSDTypeDefinition baseType = typeDef.getBaseType();
		if (!XSDUtils.isXSDAnyType(baseType)) {
			clazz.setSuperclass(nameGen.typeName(baseType));
		}
	}

	/**
	 * Only direct attribute uses become fields; attribute group references in the list are
	 * skipped.
	 */
	private void processAllComplexTypeAttributes(XSDComplexTypeDefinition typeDef, ASClassType clazz) {
		List attrs = typeDef.getAttributeContents();
		Iterator i = attrs.iterator();
		while (i.hasNext()) {
			XSDAttributeGroupContent attrContent = (XSDAttributeGroupContent)i.next();
			if (attrContent instanceof XSDAttributeUse) {
				XSDAttributeUse attrUse = (XSDAttributeUse)attrContent;
				processComplexTypeAttribute(attrUse, clazz);
			}
		}
	}

	private void processComplexTypeAttribute(XSDAttributeUse attrUse, ASClassType clazz) {
		XSDAttributeDeclaration attrDecl = attrUse.getAttributeDeclaration();
		ASField field = clazz.newField(
				varGen.fieldName(attrDecl),
				Visibility.PUBLIC,
				nameGen.typeName(attrDecl.getTypeDefinition()));
		String doc = findDocumentation(attrDecl.getAnnotation());
		if (doc != null) {
			field.setDocComment(doc);
		}
	}

	private void processComplexTypeAnnotation(XSDComplexTypeDefinition typeDef, ASClassType clazz) {
		String doc = findDocumentation(typeDef.getAnnotation());
		if (doc != null) {
			// The class comment is wrapped in newlines, whereas field comments are set exactly as
			// findDocumentation returns them.
			clazz.setDocComment(new StringBuffer()
					.append("\n")
					.append(doc)
					.append("\n")
					.toString());
		}
	}

	/**
	 * Only the first user-information (documentation) element is used; null comes back when there
	 * is no annotation or no such element.
	 */
	private String findDocumentation(XSDAnnotation annotation) {
		if (annotation != null) {
			List docs = annotation.getUserInformation();
			Iterator i = docs.iterator();
			if (i.hasNext()) {
				Element doc = (Element)i.next();
				return preProcessComment(doc.getTextContent());
			}
		}
		return null;
	}

	private String preProcessComment(String text) {
		// Replaces leading whitespace with one space and each line break plus the whitespace after
		// it with that break and one space, e.g. "\n  Hello\n   world" becomes " Hello\n world";
		// since \s+ also consumes newlines, blank lines collapse.
		return text.replaceFirst("\\A\\s*", " ").replaceAll("([\n\r])\\s+", "$1 ");
	}

	/**
	 * Only content that is a particle holding a sequence model group yields element fields;
	 * choice, all and simple content give none.
	 */
	private void processAllComplexTypeElements(XSDComplexTypeDefinition typeDef, ASClassType clazz) {
		XSDComplexTypeContent complexContent = typeDef.getContent();
		if (complexContent instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle)complexContent;
			XSDParticleContent particleContent = particle.getContent();
			if (particleContent instanceof XSDModelGroup) {
				XSDModelGroup modelGroup = (XSDModelGroup)particleContent;
				if (modelGroup.getCompositor().equals(XSDCompositor.SEQUENCE_LITERAL)) {
					processComplexTypeSequence(typeDef, modelGroup, clazz);
				}
			}
		}
	}

	private void processComplexTypeSequence(XSDComplexTypeDefinition typeDef, XSDModelGroup modelGroup, ASClassType clazz) {
		List particles = modelGroup.getParticles();
		Iterator i = particles.iterator();
		while (i.hasNext()) {
			XSDParticle part = (XSDParticle)i.next();
			XSDParticleContent partContent = part.getContent();
			// Only element particles become fields; nested groups and wildcards inside the
			// sequence are skipped.
			if (partContent instanceof XSDElementDeclaration) {
				processComplexTypeElementDeclaration(part, (XSDElementDeclaration)partContent, clazz);
			}
		}
	}

	private void processComplexTypeElementDeclaration(XSDParticle part, XSDElementDeclaration decl, ASClassType clazz) {
		if (decl.isElementDeclarationReference()) {
			decl = decl.getResolvedElementDeclaration();
		}
		TypeDescriptor typeDesc = typeDescriptorForElementDecl(part, decl);
		// A null type name is reported on standard error, but the field is still created with that
		// null type.
		if (typeDesc.getTypeName() == null) {
			System.err.println("no AS type resulted from: "+decl);
		}
		ASField field = clazz.newField(
						varGen.fieldName(decl),
						Visibility.PUBLIC,
						typeDesc.getTypeName());
		if (typeDesc.getDocumentation() != null) {
			field.setDocComment(typeDesc.getDocumentation());
		}
	}

	/**
	 * Tests three cases in order: list container, repeating particle, named type; a single,
	 * non-list element with an anonymous type leaves typeName null. The Array cases append type
	 * and multiplicity text after any schema documentation, separated by a blank line.
	 */
	public TypeDescriptor typeDescriptorForElementDecl(XSDParticle part, XSDElementDeclaration decl) {
		XSDElementDeclaration listElement = XSDUtils.getElementIfContainerForList(decl);
		String typeName = null;
		String doc = findDocumentation(decl.getAnnotation());
		boolean array = false;
		if (listElement != null) {
			typeName = "Array";
			if (doc == null) {
				doc = "";
			}
			else {
				doc = new StringBuffer().append(doc).append("\n\n").toString();
			}
			doc = new StringBuffer()
					.append(doc)
					.append(" Elements of type {@link ")
					.append(listElement.getType().getName() == null ? typeNameFor(listElement) : typeNameFor(listElement.getType()))
					.append("}")
					.toString();
			array = true;
		}
		else if (XSDUtils.isMultiplyOccuring(part)) {
			typeName = "Array";
			if (doc == null) {
				doc = "";
			}
			else {
				doc = new StringBuffer().append(doc).append("\n\n").toString();
			}
			if (decl.getType() != null) {
				doc = new StringBuffer()
						.append(doc)
						.append("Elements of type {@link ")
						.append(typeNameFor(decl))
						.append("}\n")
						.toString();
			}
			// E.g. minOccurs 0 and maxOccurs unbounded, with typeNameFor giving Item, add
			// "Elements of type {@link Item}\nminOccurs 0, maxOccurs unbounded".
			doc = new StringBuffer()
					.append(doc)
					.append("minOccurs ")
					.append(describeMultiplicity(part.getMinOccurs()))
					.append(", maxOccurs ")
					.append(describeMultiplicity(part.getMaxOccurs()))
					.toString();
			array = true;
		}
		else if (decl.getType()!=null
			&& decl.getType().getName()!=null)
		{
			typeName = typeNameFor(decl.getType());
		}
		return new TypeDescriptor(typeName, array, doc);
	}

	private String describeMultiplicity(int occurs) {
		// XSDParticle.UNBOUNDED prints as unbounded; any other count prints as its number, e.g. 3
		// gives "3".
		if (occurs == XSDParticle.UNBOUNDED) {
			return "unbounded";
		}
		return String.valueOf(occurs);
	}

}
