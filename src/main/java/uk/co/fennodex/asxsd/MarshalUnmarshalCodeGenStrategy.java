/*
 * Writes the ActionScript code of the converter methods that MarshalUnmarshalBuilder makes. The
 * builder chooses which methods exist, calls these hooks in order, and itself adds only a final
 * "return _result" where one is needed. Methods returning a String give an expression, not a
 * statement. Those returning a StatementContainer give the block that receives the statements that
 * follow.
 */
package uk.co.fennodex.asxsd;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

import uk.co.fennodex.metaas.ASArg;
import uk.co.fennodex.metaas.ASMethod;
import uk.co.fennodex.metaas.StatementContainer;

/**
 * The code that MarshalUnmarshalBuilder writes into each converter method it makes; the builder
 * decides which methods exist and which parts of a schema component each receives.
 */
public interface MarshalUnmarshalCodeGenStrategy {

	/**
	 * Called once, after both objects exist and before any converter is made.
	 */
	public void setBuilder(MarshalUnmarshalBuilder builder);

	public void createElementDeclInit(XSDElementDeclaration elementDecl, ASMethod meth);

	public void createTypeDefInit(XSDTypeDefinition typeDef, ASMethod meth);

	public String conversionTargetTypeName(XSDTypeDefinition typeDef);

	public String conversionTargetTypeName(XSDElementDeclaration elementDecl);

	/**
	 * The builder uses this name both to declare a converter and in every call to it, so one type
	 * has to give the same name each time.
	 */
	public String converterMethodNameFor(XSDTypeDefinition typeDef);

	public String converterMethodNameFor(XSDElementDeclaration elementDecl);

	/**
	 * Namespaces given equal names share one converter class.
	 */
	public String converterClassNameForNamespace(String uri);

	public void addConversionFromParameter(XSDComplexTypeDefinition ctype, ASMethod meth);

	public ASArg addConvertionFromParameter(XSDSimpleTypeDefinition stype, ASMethod meth);

	public void processList(XSDComplexTypeDefinition ctype, XSDElementDeclaration listElement, ASMethod meth);

	public ASArg addConversionFromParameter(XSDElementDeclaration elementDecl, ASMethod meth);

	public String convertSimpleTypeElement(String expr, XSDSimpleTypeDefinition stype);

	public void buildBuiltinMethodBody(XSDTypeDefinition typeDef, ASMethod meth);

	public void initComplexTypeElementProcessing(XSDParticle particle, ASMethod meth);

	/**
	 * The returned container receives the statements for this element and for every later element
	 * of the sequence.
	 */
	public StatementContainer buildElementContentTest(StatementContainer code, XSDElementDeclaration firstElement);

	public String createInputReadExpr(XSDParticle part, XSDElementDeclaration decl);

	public void createOutputWriteExpr(XSDParticle part, XSDElementDeclaration decl, String toWrite, StatementContainer block);

	/**
	 * converted is the call for one child. It refers to _child, which the strategy's own loop has
	 * to declare.
	 */
	public void buildMultiplyOccuringElementProcessing(XSDElementDeclaration decl, StatementContainer block, String converted);

	public void buildListPatternElementProcessing(XSDElementDeclaration decl, XSDElementDeclaration listElement, StatementContainer block, String accessExpr);

	public StatementContainer createOptionalElementTest(StatementContainer code, XSDElementDeclaration elementDecl);

	/**
	 * The builder adds no return after this, so the strategy's code has to end the method.
	 */
	public void returnConvertedSimpleTypeElement(String name, XSDSimpleTypeDefinition stype, ASMethod meth);

	public void buildAttributeProcessing(ASMethod meth, XSDAttributeDeclaration attrDecl);

	public void buildElementProcessing(XSDElementDeclaration decl, XSDTypeDefinition typeDef, String accessExpr, StatementContainer block);

}
