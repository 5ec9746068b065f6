/*
 * Generates ActionScript marshaling code that turns generated objects into E4X XML. Each emitter
 * adds statements to a method or block that read fields of a parameter named thisObject and append
 * converted values to an XML variable named _result. Element marshalers create _result themselves,
 * while complex-type marshalers receive it as a parameter, so nested conversions are emitted as
 * calls that pass in an XML node to fill. Simple values become strings through a built-in coercion
 * or a piecewise dateTime formatter. setBuilder must be called before any emitter that uses the
 * builder.
 */
package uk.co.fennodex.asxsd;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

import uk.co.fennodex.metaas.ASArg;
import uk.co.fennodex.metaas.ASIfStatement;
import uk.co.fennodex.metaas.ASMethod;
import uk.co.fennodex.metaas.StatementContainer;

public class MarshalingCodeGenStrategy implements MarshalUnmarshalCodeGenStrategy {
	/**
	 * Set only by setBuilder; every method that calls convertedFrom or warn on it throws
	 * NullPointerException while this is still null.
	 */
	private MarshalUnmarshalBuilder builder;
	private VariableNameGenerator varGen;
	private TypeBuilder typeBuilder;

	public MarshalingCodeGenStrategy(VariableNameGenerator varGen, TypeBuilder typeBuilder) {
		this.varGen = varGen;
		this.typeBuilder = typeBuilder;
	}

	public void setBuilder(MarshalUnmarshalBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Starts an element marshaler with a fresh empty element named after the declaration, e.g. a
	 * declaration named order gives var _result:XML = <order/>, which later statements append
	 * children to.
	 */
	public void createElementDeclInit(XSDElementDeclaration elementDecl, ASMethod meth) {
		meth.addStmt(new StringBuffer()
				.append("var _result:XML = <")
				.append(elementDecl.getName())
				.append("/>")
				.toString());
	}

	/**
	 * Complex-type marshalers fill an XML node handed in by the caller instead of creating one, so
	 * only they get the _result parameter; simple types add nothing here.
	 */
	public void createTypeDefInit(XSDTypeDefinition typeDef, ASMethod meth) {
		if (typeDef instanceof XSDComplexTypeDefinition) {
			meth.addParam("_result", "XML");
		}
	}

	/**
	 * Complex types marshal to XML and every other type to its String text.
	 */
	public String conversionTargetTypeName(XSDTypeDefinition typeDef) {
		if (typeDef instanceof XSDComplexTypeDefinition) {
			return "XML";
		}
		return "String";
	}

	public String conversionTargetTypeName(XSDElementDeclaration elementDecl) {
		return "XML";
	}

	public String converterMethodNameFor(XSDTypeDefinition typeDef) {
		return new StringBuffer()
				.append("marshal")
				.append(StringUtils.sanitize(typeDef.getName()))
				.toString();
	}

	/**
	 * The marshalElement_ prefix keeps element methods apart from type methods built from the same
	 * sanitized name.
	 */
	public String converterMethodNameFor(XSDElementDeclaration elementDecl) {
		return new StringBuffer()
				.append("marshalElement_")
				.append(StringUtils.sanitize(elementDecl.getName()))
				.toString();
	}

	/**
	 * One Marshaler class per namespace, placed in the package derived from the namespace URI.
	 */
	public String converterClassNameForNamespace(String uri) {
		return new StringBuffer()
				.append(StringUtils.toPackageName(uri))
				.append(".Marshaler")
				.toString();
	}

	public void addConversionFromParameter(XSDComplexTypeDefinition ctype, ASMethod meth) {
		meth.addParam("thisObject", typeBuilder.typeNameFor(ctype));
	}

	public ASArg addConvertionFromParameter(XSDSimpleTypeDefinition stype, ASMethod meth) {
		return meth.addParam("thisObject", typeBuilder.typeNameFor(stype));
	}

	/**
	 * Loops over thisObject itself, which is the list value, converting each _child with the list
	 * element's type and appending the result straight to _result without a wrapper element.
	 */
	public void processList(XSDComplexTypeDefinition ctype, XSDElementDeclaration listElement, ASMethod meth) {
		meth.addComment(" process child sequence elements,");
		String elementType = typeBuilder.typeNameFor(listElement);
		String fieldAccess = "_result";
		StatementContainer loop = meth.newForEachIn(new StringBuffer()
				.append("var _child:")
				.append(elementType)
				.toString(),
				"thisObject");
		String converted = builder.convertedFrom(listElement.getType(), "_child");
		loop.addStmt(new StringBuffer()
				.append(fieldAccess)
				.append(".appendChild(")
				.append(converted)
				.append(")")
				.toString());
	}

	public ASArg addConversionFromParameter(XSDElementDeclaration elementDecl, ASMethod meth) {
		return meth.addParam("thisObject", typeBuilder.typeNameFor(elementDecl));
	}

	public String convertSimpleTypeElement(String expr, XSDSimpleTypeDefinition stype) {
		return builder.convertedFrom(stype, expr);
	}

	/**
	 * Builds the body of a built-in simple-type marshaler that takes thisValue: dateTime gets the
	 * multi-statement formatter, every other simple type a single return of the coerced
	 * expression, and a non-simple type is rejected with IllegalArgumentException.
	 */
	public void buildBuiltinMethodBody(XSDTypeDefinition typeDef, ASMethod meth) {
		if (typeDef instanceof XSDSimpleTypeDefinition) {
			XSDSimpleTypeDefinition stype = (XSDSimpleTypeDefinition)typeDef;
			String paramType = typeBuilder.typeNameFor(stype);
			meth.addParam("thisValue", paramType);
			if (XSDUtils.typeIsA(stype, "http://www.w3.org/2001/XMLSchema", "dateTime")) {
				buildBuiltinDatatimeConversion(meth, "thisValue", stype);
			}
			else {
				meth.addStmt(new StringBuffer()
						.append("return ")
						.append(doBasicTypeCoercion("thisValue", stype))
						.toString());
			}
		}
		else {
			throw new IllegalArgumentException("Expected a simpleType "+typeDef);
		}
	}

	/**
	 * Builds the string piecewise from UTC fields, e.g. year 2007, month index 0, day 5 gives
	 * "2007-01-05T..."; month, day and time fields are padded to two digits by adding 100 and
	 * dropping the leading 1.
	 */
	private void buildBuiltinDatatimeConversion(ASMethod meth, String expr, XSDSimpleTypeDefinition stype) {
		meth.addStmt("var _result:String = \"\"");
		meth.addStmt(new StringBuffer()
			.append("_result += ")
			.append(expr)
			.append(".fullYearUTC")
			.toString());
		meth.addStmt("_result += \"-\"");
		meth.addStmt(new StringBuffer()
			.append("_result += String(101+")
			.append(expr)
			.append(".monthUTC).slice(1)")
			.toString());
		meth.addStmt("_result += \"-\"");
		meth.addStmt(new StringBuffer()
			.append("_result += String(100+")
			.append(expr)
			.append(".dateUTC).slice(1)")
			.toString());
		meth.addStmt("_result += \"T\"");
		meth.addStmt(new StringBuffer()
			.append("_result += String(100+")
			.append(expr)
			.append(".hoursUTC).slice(1)")
			.toString());
		meth.addStmt("_result += \":\"");
		meth.addStmt(new StringBuffer()
			.append("_result += String(100+")
			.append(expr)
			.append(".minutesUTC).slice(1)")
			.toString());
		meth.addStmt("_result += \":\"");
		meth.addStmt(new StringBuffer()
			.append("_result += String(100+")
			.append(expr)
			.append(".secondsUTC).slice(1)")
			.toString());
		// Fractional seconds are written only when non-zero, e.g. 250 ms gives String(0.25) =
		// "0.25", and slice(1) drops the leading 0 to append ".25".
		ASIfStatement secondsFraction = meth.newIf(new StringBuffer()
				.append(expr)
				.append(".millisecondsUTC != 0")
				.toString());
			secondsFraction.addStmt(new StringBuffer()
				.append("_result += String(")
				.append(expr)
				.append(".millisecondsUTC/1000).slice(1)")
				.toString());
		meth.addStmt("_result += \"Z\"");
		meth.addStmt("return _result");
	}

	/**
	 * Returns generated text that converts expr to a string: boolean, int, float and short are
	 * wrapped in String(...), while string, double, decimal and long pass through unchanged, with
	 * the branches tested in this order. Any other type logs a warning through the builder and
	 * returns expr with an inline marker comment, so the generated source shows where conversion
	 * was not possible.
	 */
	private String doBasicTypeCoercion(String expr, XSDTypeDefinition type) {
		if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "boolean")) {
			return new StringBuffer()
					.append("String(")
					.append(expr)
					.append(")")
					.toString();
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "int")) {
			return new StringBuffer()
					.append("String(")
					.append(expr)
					.append(")")
					.toString();
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "float")) {
			return new StringBuffer()
					.append("String(")
					.append(expr)
					.append(")")
					.toString();
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "string")) {
			return expr;
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "double")) {
			return expr;
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "decimal")) {
			return expr;
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "long")) {
			return expr;
		}
		else if (XSDUtils.typeIsA(type, "http://www.w3.org/2001/XMLSchema", "short")) {
			return new StringBuffer()
					.append("String(")
					.append(expr)
					.append(")")
					.toString();
		}
		else {
			builder.warn(new StringBuffer()
					.append("Unable to produce type convertion expression for ")
					.append(type.getURI())
					.toString());
			return new StringBuffer()
					.append(expr)
					.append(" /* <-- didn't know how to convert */")
					.toString();
		}
	}

	/**
	 * Marshaling emits no setup before element processing.
	 */
	public void initComplexTypeElementProcessing(XSDParticle particle, ASMethod meth) {
	}

	/**
	 * Guards content output by testing that the first element's field on thisObject is not null;
	 * createOptionalElementTest emits the same test.
	 */
	public StatementContainer buildElementContentTest(StatementContainer code, XSDElementDeclaration firstElement) {
		String propertyName = varGen.fieldName(firstElement);
		return code.newIf(new StringBuffer()
				.append("thisObject.")
				.append(propertyName)
				.append(" != null")
				.toString());
	}

	/**
	 * Reading in this direction is plain field access, e.g. thisObject.name for an element whose
	 * generated field name is name.
	 */
	public String createInputReadExpr(XSDParticle part, XSDElementDeclaration decl) {
		String propertyName = varGen.fieldName(decl);
		return new StringBuffer()
				.append("thisObject.")
				.append(propertyName)
				.toString();
	}

	/**
	 * Wraps the already converted value toWrite in a new element named after the declaration, held
	 * in a local named like the field, then appends that element to _result; the declaration must
	 * come before the appendChild that uses it.
	 */
	public void createOutputWriteExpr(XSDParticle part, XSDElementDeclaration decl, String toWrite, StatementContainer block) {
		String propertyName = varGen.fieldName(decl);
		block.addStmt(new StringBuffer()
			.append("var ")
			.append(propertyName)
			.append(":XML = <")
			.append(decl.getName())
			.append("/>")
			.toString());
		block.addStmt(new StringBuffer()
				.append(propertyName)
				.append(".appendChild(")
				.append(toWrite)
				.append(")")
				.toString());
		block.addStmt(new StringBuffer()
				.append("_result.appendChild(")
				.append(propertyName)
				.append(")")
				.toString());
	}

	public void buildMultiplyOccuringElementProcessing(XSDElementDeclaration decl, StatementContainer block, String converted) {
		String fieldAccess = "_result";
		String propertyName = varGen.fieldName(decl);
		// Reassigning block makes the append land inside the loop; converted is placed as-is, once
		// per item of the field, which the loop binds to _child.
		block = block.newForEachIn("var _child", new StringBuffer().append("thisObject.").append(propertyName).toString());
		block.addStmt(new StringBuffer()
				.append(fieldAccess)
				.append(".appendChild(")
				.append(converted)
				.append(")")
				.toString());
	}

	/**
	 * Emits a wrapper element for the list, then a loop over accessExpr that builds one child
	 * element per item, then appends the wrapper to _result; e.g. a declaration items with list
	 * element item yields <items/> holding one <item/> per entry.
	 */
	public void buildListPatternElementProcessing(XSDElementDeclaration decl, XSDElementDeclaration listElement, StatementContainer block, String accessExpr) {
		String fieldAccess = "_result";

		String listName = varGen.fieldName(decl);
		block.addStmt(new StringBuffer()
				.append("var ")
				.append(listName)
				.append(":XML = <")
				.append(decl.getName())
				.append("/>")
				.toString());
		String elementType = typeBuilder.typeNameFor(listElement);
		StatementContainer loop = block.newForEachIn(new StringBuffer()
				.append("var _child:")
				.append(elementType)
				.toString(),
				accessExpr);
		String elementVarName = varGen.fieldName(listElement);
		loop.addStmt(new StringBuffer()
				.append("var ")
				.append(elementVarName)
				.append(":XML = <")
				.append(listElement.getName())
				.append("/>")
				.toString());
		// The argument text holds two comma-separated parts, the new element variable and _child,
		// and the converter's result is added as a whole statement rather than used as a value.
		loop.addStmt(
				builder.convertedFrom(
					listElement.getType(),
					new StringBuffer()
							.append(elementVarName)
							.append(", _child")
							.toString()));
		loop.addStmt(new StringBuffer()
				.append(listName)
				.append(".appendChild(")
				.append(elementVarName)
				.append(")")
				.toString());
		block.addStmt(new StringBuffer()
				.append(fieldAccess)
				.append(".appendChild(")
				.append(listName)
				.append(")")
				.toString());
	}

	public StatementContainer createOptionalElementTest(StatementContainer code, XSDElementDeclaration elementDecl) {
		String propertyName = varGen.fieldName(elementDecl);
		return code.newIf(new StringBuffer()
				.append("thisObject.")
				.append(propertyName)
				.append(" != null")
				.toString());
	}

	/**
	 * Appends the converted simple value as the content of _result and ends the method by
	 * returning it.
	 */
	public void returnConvertedSimpleTypeElement(String name, XSDSimpleTypeDefinition stype, ASMethod meth) {
		meth.addStmt(new StringBuffer()
				.append("_result.appendChild(")
				.append(convertSimpleTypeElement(name, stype))
				.append(")")
				.toString());
		meth.addStmt("return _result");
	}

	/**
	 * Sets an attribute on _result from the converted field value, using the accessor text from
	 * StringUtils.attrAccess.
	 */
	public void buildAttributeProcessing(ASMethod meth, XSDAttributeDeclaration attrDecl) {
		String accessExpr = new StringBuffer()
				.append("thisObject.")
				.append(varGen.fieldName(attrDecl))
				.toString();
		accessExpr = builder.convertedFrom(attrDecl.getTypeDefinition(), accessExpr);
		meth.addStmt(new StringBuffer()
				.append("_result.")
				.append(StringUtils.attrAccess(attrDecl))
				.append(" = ")
				.append(accessExpr)
				.toString());
	}

	/**
	 * Same pattern as list items: a local element named after the declaration is passed along with
	 * accessExpr to the converter for typeDef, then appended to _result.
	 */
	public void buildElementProcessing(XSDElementDeclaration decl, XSDTypeDefinition typeDef, String accessExpr, StatementContainer block) {
		String access = varGen.fieldName(decl);
		block.addStmt(new StringBuffer()
				.append("var ")
				.append(access)
				.append(":XML = <")
				.append(decl.getName())
				.append("/>")
				.toString());
		block.addStmt(
				builder.convertedFrom(
						typeDef,
						new StringBuffer()
								.append(access)
								.append(", ")
								.append(accessExpr)
								.toString()));
		block.addStmt(new StringBuffer()
				.append("_result.appendChild(")
				.append(access)
				.append(")")
				.toString());
	}

}
