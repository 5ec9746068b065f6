// Stand-in for the ActionScript code model library, which no registry serves.
package uk.co.fennodex.metaas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The classes to generate, written as .as files below the output folder.
 */
public class ASProject {
	private String outputDir;
	private List units = new ArrayList();

	public ASProject(String outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * The package is the part before the last dot; none, or an empty part, is the top-level
	 * package.
	 */
	public CompilationUnit newClass(String qualifiedName) {
		int dot = qualifiedName.lastIndexOf('.');
		String packageName = dot > 0 ? qualifiedName.substring(0, dot) : null;
		CompilationUnit unit = new CompilationUnit(packageName, qualifiedName.substring(dot + 1));
		units.add(unit);
		return unit;
	}

	/**
	 * Writes each unit to outputDir/package/as/folders/Name.as.
	 */
	public void writeAll() throws IOException {
		Iterator i = units.iterator();
		while (i.hasNext()) {
			CompilationUnit unit = (CompilationUnit)i.next();
			File dir = new File(outputDir);
			if (unit.getPackageName() != null) {
				dir = new File(dir, unit.getPackageName().replace('.', File.separatorChar));
			}
			dir.mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, unit.getType().getName() + ".as"));
			try {
				out.write(unit.text().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
		}
	}

}
