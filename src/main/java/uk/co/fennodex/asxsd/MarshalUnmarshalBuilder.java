/*
 * Makes marshaling converters: each global element or type asked for gets one public static method
 * on the class that the strategy names for its namespace. A complex type's attributes and its
 * top-level sequence are walked here, and the strategy writes the statements for each part.
 * convertedFrom both makes a type's converter when it is first needed and gives the call to it.
 * Each component is marked before its body is built, so every converter is made once, even for a
 * type that refers to itself.
 */
package uk.co.fennodex.asxsd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

import uk.co.fennodex.metaas.ASMethod;
import uk.co.fennodex.metaas.ASProject;
import uk.co.fennodex.metaas.CompilationUnit;
import uk.co.fennodex.metaas.StatementContainer;
import uk.co.fennodex.metaas.Visibility;

/**
 * Makes one converter class per namespace and in it one public static method per global element
 * and per type converted, each once; the strategy writes the code of each method.
 */
public class MarshalUnmarshalBuilder {
	private ASProject project;
	private MarshalUnmarshalCodeGenStrategy strategy;
	/**
	 * Classes are keyed by the name the strategy gives, so namespaces that get the same name share
	 * one class.
	 */
	private Map classesByName = new HashMap();
	/**
	 * Types and element declarations that already have a converter; both makeConverter overloads
	 * share this set.
	 */
	private Set converted = new HashSet();

	public MarshalUnmarshalBuilder(ASProject project, MarshalUnmarshalCodeGenStrategy strategy) {
		this.project = project;
		this.strategy = strategy;
	}

	/**
	 * The call converting expr, made the first time the type is asked for; an anonymous type
	 * converts through its nearest named base type.
	 */
	public String convertedFrom(XSDTypeDefinition typeDef, String expr) {
		// Anonymous types have no converter of their own. The walk assumes it reaches a named base
		// before the base chain ends.
		while (typeDef.getName() == null) {
			typeDef = typeDef.getBaseType();
		}
		makeConverter(typeDef);
		CompilationUnit unit = classFor(typeDef.getTargetNamespace());
		StringBuffer result = new StringBuffer();
		if (unit.getPackageName() != null) {
			result.append(unit.getPackageName()).append(".");
		}
		return result
				.append(unit.getType().getName())
				.append(".")
				.append(strategy.converterMethodNameFor(typeDef))
				.append("(")
				.append(expr)
				.append(")")
				.toString();
	}

	public void warn(String message) {
		System.err.println(message);
	}

	public void makeConverter(XSDTypeDefinition typeDef) {
		// Set.add gives false for a component already present. Because the component is marked
		// before its body is built, a type that reaches itself through convertedFrom stops here
		// instead of recursing.
		if (!converted.add(typeDef)) {
			return;
		}
		ASMethod meth = newMethod(typeDef.getTargetNamespace(),
				strategy.converterMethodNameFor(typeDef),
				strategy.conversionTargetTypeName(typeDef));
		// Built-in simple types of the XSD namespace get their whole body from the strategy. A
		// schema's own simple type returns its parameter converted as its base type.
		if (typeDef instanceof XSDSimpleTypeDefinition
			&& XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001.equals(typeDef.getTargetNamespace()))
		{
			strategy.buildBuiltinMethodBody(typeDef, meth);
		}
		else if (typeDef instanceof XSDSimpleTypeDefinition) {
			XSDSimpleTypeDefinition stype = (XSDSimpleTypeDefinition)typeDef;
			strategy.addConvertionFromParameter(stype, meth);
			meth.addStmt(new StringBuffer()
					.append("return ")
					.append(strategy.convertSimpleTypeElement("thisObject", stype.getBaseTypeDefinition()))
					.toString());
		}
		else {
			// Any other type is taken as complex. Its init comes before its parameter, and _result
			// is returned unless simple content has already returned.
			XSDComplexTypeDefinition ctype = (XSDComplexTypeDefinition)typeDef;
			strategy.createTypeDefInit(ctype, meth);
			strategy.addConversionFromParameter(ctype, meth);
			if (!buildComplexContent(ctype, meth)) {
				meth.addStmt("return _result");
			}
		}
	}

	public void makeConverter(XSDElementDeclaration elementDecl) {
		if (!converted.add(elementDecl)) {
			return;
		}
		ASMethod meth = newMethod(elementDecl.getTargetNamespace(),
				strategy.converterMethodNameFor(elementDecl),
				strategy.conversionTargetTypeName(elementDecl));
		// Here the parameter comes before the init, so the element converter takes only thisObject
		// and builds _result itself.
		strategy.addConversionFromParameter(elementDecl, meth);
		strategy.createElementDeclInit(elementDecl, meth);
		XSDTypeDefinition typeDef = elementDecl.getTypeDefinition();
		XSDElementDeclaration listElement = XSDUtils.getElementIfContainerForList(elementDecl);
		boolean returned = false;
		// A list container has its entries processed by the strategy and then returns _result.
		if (listElement != null) {
			strategy.processList((XSDComplexTypeDefinition)typeDef, listElement, meth);
		}
		else if (typeDef instanceof XSDSimpleTypeDefinition) {
			strategy.returnConvertedSimpleTypeElement("thisObject", (XSDSimpleTypeDefinition)typeDef, meth);
			returned = true;
		}
		else if (typeDef.getName() == null) {
			returned = buildComplexContent((XSDComplexTypeDefinition)typeDef, meth);
		}
		else {
			// A named complex type fills the _result made here through that type's converter.
			meth.addStmt(convertedFrom(typeDef, "_result, thisObject"));
		}
		if (!returned) {
			meth.addStmt("return _result");
		}
	}

	/**
	 * Reads attributes and a top-level sequence as TypeBuilder does; true when simple content has
	 * returned from the method.
	 */
	private boolean buildComplexContent(XSDComplexTypeDefinition ctype, ASMethod meth) {
		// Only attribute uses are processed; other attribute contents, such as group references,
		// are skipped.
		Iterator i = ctype.getAttributeContents().iterator();
		while (i.hasNext()) {
			Object attrContent = i.next();
			if (attrContent instanceof XSDAttributeUse) {
				strategy.buildAttributeProcessing(meth, ((XSDAttributeUse)attrContent).getAttributeDeclaration());
			}
		}
		XSDComplexTypeContent content = ctype.getContent();
		if (content instanceof XSDSimpleTypeDefinition) {
			strategy.returnConvertedSimpleTypeElement("thisObject", (XSDSimpleTypeDefinition)content, meth);
			return true;
		}
		// Only a sequence is walked. Other compositors produce no element code and give false.
		if (content instanceof XSDParticle && ((XSDParticle)content).getContent() instanceof XSDModelGroup) {
			XSDParticle particle = (XSDParticle)content;
			XSDModelGroup modelGroup = (XSDModelGroup)particle.getContent();
			if (modelGroup.getCompositor().equals(XSDCompositor.SEQUENCE_LITERAL)) {
				strategy.initComplexTypeElementProcessing(particle, meth);
				buildSequence(particle, modelGroup, meth);
			}
		}
		return false;
	}

	/**
	 * Where the sequence is optional its elements are written only when the first one is set.
	 */
	private void buildSequence(XSDParticle particle, XSDModelGroup modelGroup, ASMethod meth) {
		// The block is made when the first element is written, so an optional sequence is tested
		// on that element and every later element goes inside the same test.
		StatementContainer block = null;
		Iterator i = modelGroup.getParticles().iterator();
		while (i.hasNext()) {
			XSDParticle part = (XSDParticle)i.next();
			// Particles holding no element declaration, such as wildcards or nested groups, are
			// skipped.
			if (!(part.getContent() instanceof XSDElementDeclaration)) {
				continue;
			}
			XSDElementDeclaration decl = ((XSDElementDeclaration)part.getContent()).getResolvedElementDeclaration();
			XSDTypeDefinition typeDef = decl.getTypeDefinition();
			XSDElementDeclaration listElement = XSDUtils.getElementIfContainerForList(decl);
			if (listElement == null && typeDef instanceof XSDComplexTypeDefinition && typeDef.getName() == null) {
				// TypeBuilder gives such an element no type either.
				warn("no marshaling code for the anonymous type of: "+decl.getName());
				continue;
			}
			if (block == null) {
				block = meth;
				if (particle.getMinOccurs() == 0) {
					block = strategy.buildElementContentTest(meth, decl);
				}
			}
			StatementContainer target = block;
			// An optional element gets its own test nested inside the block.
			if (part.getMinOccurs() == 0) {
				target = strategy.createOptionalElementTest(block, decl);
			}
			String readExpr = strategy.createInputReadExpr(part, decl);
			if (listElement != null) {
				strategy.buildListPatternElementProcessing(decl, listElement, target, readExpr);
			}
			else if (XSDUtils.isMultiplyOccuring(part)) {
				// A simple child is passed alone. A complex child is passed with a new element
				// built from its name, e.g. "<entry/>, _child", matching the type converter's
				// (_result, thisObject).
				String childExpr = "_child";
				if (typeDef instanceof XSDComplexTypeDefinition) {
					childExpr = new StringBuffer().append("<").append(decl.getName()).append("/>, _child").toString();
				}
				strategy.buildMultiplyOccuringElementProcessing(decl, target, convertedFrom(typeDef, childExpr));
			}
			else if (typeDef instanceof XSDSimpleTypeDefinition) {
				String converted = strategy.convertSimpleTypeElement(readExpr, (XSDSimpleTypeDefinition)typeDef);
				strategy.createOutputWriteExpr(part, decl, converted, target);
			}
			else {
				strategy.buildElementProcessing(decl, typeDef, readExpr, target);
			}
		}
	}

	private ASMethod newMethod(String namespace, String name, String returnType) {
		ASMethod meth = classFor(namespace).getType().newMethod(name, Visibility.PUBLIC, returnType);
		meth.setStatic(true);
		return meth;
	}

	private CompilationUnit classFor(String namespace) {
		String className = strategy.converterClassNameForNamespace(namespace);
		CompilationUnit unit = (CompilationUnit)classesByName.get(className);
		// A class is created the first time its name is asked for, and is reused after that.
		if (unit == null) {
			unit = project.newClass(className);
			classesByName.put(className, unit);
		}
		return unit;
	}

}
