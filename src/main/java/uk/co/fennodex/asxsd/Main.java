/*
 * Reads the schema named by the first argument and writes ActionScript value classes and
 * marshalers under the folder named by the second. It exits with status 1 when the argument count
 * is wrong or the schema can't be read. A TypeBuilder names the classes, and a
 * MarshalUnmarshalBuilder makes the converter methods, whose bodies come from a
 * MarshalingCodeGenStrategy. All three add to one ASProject, which writes the files only at the
 * end. Every named type and global element is named before any converter is made.
 */
package uk.co.fennodex.asxsd;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

import uk.co.fennodex.metaas.ASProject;

/**
 * The start: writes the value classes and marshalers for a schema's named types and global
 * elements as ActionScript files below the output folder.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java -jar asxsd.jar <schema.xsd> <outputDir>");
			System.exit(1);
		}
		XSDSchema schema = loadSchema(args[0]);
		if (schema == null) {
			System.err.println("asxsd: can't read the schema " + args[0]);
			System.exit(1);
		}
		ASProject project = new ASProject(args[1]);
		TypeBuilder typeBuilder = new TypeBuilder(project, new TypeNameGenerator());
		MarshalingCodeGenStrategy strategy = new MarshalingCodeGenStrategy(new VariableNameGenerator(), typeBuilder);
		MarshalUnmarshalBuilder builder = new MarshalUnmarshalBuilder(project, strategy);
		// The strategy and the builder refer to each other, so the builder reaches the strategy
		// only once both exist, and before any converter is made.
		strategy.setBuilder(builder);
		Iterator i = schema.getTypeDefinitions().iterator();
		while (i.hasNext()) {
			typeBuilder.typeNameFor((XSDTypeDefinition)i.next());
		}
		i = schema.getElementDeclarations().iterator();
		while (i.hasNext()) {
			typeBuilder.typeNameFor((XSDElementDeclaration)i.next());
		}
		// Elements are converted before types. A type reached from an element gets its converter
		// then, and the later pass over types skips it.
		i = schema.getElementDeclarations().iterator();
		while (i.hasNext()) {
			builder.makeConverter((XSDElementDeclaration)i.next());
		}
		i = schema.getTypeDefinitions().iterator();
		while (i.hasNext()) {
			builder.makeConverter((XSDTypeDefinition)i.next());
		}
		project.writeAll();
	}

	/**
	 * Null where the file can't be read as a schema.
	 */
	static XSDSchema loadSchema(String path) {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xsd", new XSDResourceFactoryImpl());
		try {
			URI uri = URI.createFileURI(new File(path).getAbsolutePath());
			// A missing file, or a resource that isn't an XSD resource, ends in a RuntimeException
			// and so in null.
			return ((XSDResourceImpl)resourceSet.getResource(uri, true)).getSchema();
		}
		catch (RuntimeException e) {
			return null;
		}
	}

}
