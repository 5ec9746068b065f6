package uk.co.fennodex.asxsd;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.xsd.XSDSchema;

/**
 * Writes a schema in namespace http://example.com/t (prefix t) to a temp folder, then loads it or
 * runs Main on it.
 */
class Schemas {

	static File write(String body) throws Exception {
		// A new temp folder per call, so runs never see each other's output.
		File file = new File(Files.createTempDirectory("asxsd").toFile(), "test.xsd");
		// The fixed target namespace puts generated classes under com/example/t.
		String text = new StringBuffer()
				.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:t=\"http://example.com/t\"")
				.append(" targetNamespace=\"http://example.com/t\">")
				.append(body)
				.append("</xs:schema>")
				.toString();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	static XSDSchema load(String body) throws Exception {
		return Main.loadSchema(write(body).getPath());
	}

	/**
	 * The text of one file that Main wrote, e.g. "com/example/t/Marshaler.as".
	 */
	static String generate(String body, String path) throws Exception {
		File schema = write(body);
		File out = new File(schema.getParentFile(), "out");
		// Main exits the JVM on bad arguments or a schema that won't load, so callers must pass
		// one that loads.
		Main.main(new String[] {schema.getPath(), out.getPath()});
		return new String(Files.readAllBytes(new File(out, path).toPath()), "UTF-8");
	}

}
