/*
 * Checks that the parse quick fixes turn Integer.parseInt, Long.parseLong and Float.parseFloat
 * into parsing through NumberFormat, and that a fix which imports the ICU NumberFormat also adds
 * com.ibm.icu to the Require-Bundle header of the project's META-INF/MANIFEST.MF. Each test goes
 * through HostExample.fix, which writes SOURCE as A.java into a fresh temporary folder, runs the
 * named quick fix on the flagged text and returns the file as rewritten. In these tests the run
 * named with 1 imports java.text.NumberFormat and the runs named with 2 import
 * com.ibm.icu.text.NumberFormat. With --preview neither file is written, and the new contents are
 * printed instead.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import static com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample.fix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3 and 4: parseXxx(s) to NumberFormat, and com.ibm.icu in the project's manifest
 */
class ParseQuickFixTest {

	/**
	 * One call of each parse method, each in a different place (an initializer, an argument of
	 * println, a float initializer), so each test flags one call by its text and the rest of the
	 * method stays as it was.
	 */
	private static final String SOURCE = """
			package demo;

			class A {
				float f(String s) {
					int v = Integer.parseInt(s);
					System.out.println(Long.parseLong(s));
					float g = Float.parseFloat(s);
					return v + g;
				}
			}
			"""; //$NON-NLS-1$

	private static final String MANIFEST = "Manifest-Version: 1.0\r\nRequire-Bundle: org.eclipse.core.runtime\r\n"; //$NON-NLS-1$

	/**
	 * Manifest lines end in CRLF, and the expected header puts com.ibm.icu first, then a comma,
	 * CRLF and one leading space that continues the header on the next line; the asserts compare
	 * whole strings, so every one of these characters must match.
	 */
	private static final String NEW_MANIFEST = "Manifest-Version: 1.0\r\nRequire-Bundle: com.ibm.icu,\r\n org.eclipse.core.runtime\r\n"; //$NON-NLS-1$

	@Test
	void parseIntBecomesNumberFormat(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "ParseIntQuickFix1", "Integer.parseInt(s)"); //$NON-NLS-1$ //$NON-NLS-2$
		// The match is on exact text, so the spaces inside parse( s ) that the fix generates are
		// part of what is checked.
		assertTrue(fixed.contains("int v = NumberFormat.getNumberInstance().parse( s ).intValue();")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.text.NumberFormat;")); //$NON-NLS-1$
	}

	@Test
	void parseInsideAnotherCall(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "ParseLongQuickFix2", "Long.parseLong(s)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("System.out.println(NumberFormat.getNumberInstance().parse( s ).longValue());")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.NumberFormat;")); //$NON-NLS-1$
	}

	@Test
	void icuIsRequiredInTheProjectManifest(@TempDir Path folder) throws Exception {
		// The folder from @TempDir starts empty, so META-INF is created here for the manifest that
		// the fix looks up under the project folder.
		Path manifest = Files.createDirectory(folder.resolve("META-INF")).resolve("MANIFEST.MF"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(manifest, MANIFEST);
		String fixed = fix(folder, SOURCE, "ParseFloatQuickFix2", "Float.parseFloat(s)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("float g = NumberFormat.getNumberInstance().parse( s ).floatValue();")); //$NON-NLS-1$
		assertEquals(NEW_MANIFEST, Files.readString(manifest));

		// The import already there: the manifest is not touched
		Files.writeString(manifest, MANIFEST);
		// The same folder is reused for all three runs, so the manifest is written again before
		// each one; the replace puts the ICU import ahead of class A.
		fix(folder, SOURCE.replace("class A", "import com.ibm.icu.text.NumberFormat;\nclass A"), "ParseFloatQuickFix2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Float.parseFloat(s)"); //$NON-NLS-1$
		assertEquals(MANIFEST, Files.readString(manifest));

		// No Require-Bundle header yet: one is added
		Files.writeString(manifest, "Manifest-Version: 1.0\r\nBundle-Version: 1.0.0\r\n"); //$NON-NLS-1$
		fix(folder, SOURCE, "ParseFloatQuickFix2", "Float.parseFloat(s)"); //$NON-NLS-1$ //$NON-NLS-2$
		// With no Require-Bundle header, a new one holding only com.ibm.icu, with no trailing
		// comma, goes right after Manifest-Version and before the existing Bundle-Version.
		assertEquals("Manifest-Version: 1.0\r\nRequire-Bundle: com.ibm.icu\r\nBundle-Version: 1.0.0\r\n", Files.readString(manifest)); //$NON-NLS-1$
	}

	@Test
	void previewHandsTheManifestOver(@TempDir Path folder) throws Exception {
		Path manifest = Files.createDirectory(folder.resolve("META-INF")).resolve("MANIFEST.MF"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(manifest, MANIFEST);
		// In preview mode fix returns A.java exactly as written, and the manifest check below
		// shows that file is not rewritten either.
		assertEquals(SOURCE, fix(folder, SOURCE, "ParseFloatQuickFix2", "Float.parseFloat(s)", "--preview")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(MANIFEST, Files.readString(manifest));
		assertTrue(HostExample.output.contains("float g = NumberFormat.getNumberInstance().parse( s ).floatValue();")); //$NON-NLS-1$
		// The new manifest is printed after a --- line that names it by the project folder's own
		// name plus its path inside the folder, not by its absolute path.
		assertTrue(HostExample.output.contains("--- /" + folder.getFileName() + "/META-INF/MANIFEST.MF\n" + NEW_MANIFEST)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
