/*
 * Checks the quick fixes that replace Integer.toString, Date.toString and String.valueOf with
 * formatting through NumberFormat or DateFormat, each run through HostExample.fix on a temporary
 * A.java made from SOURCE. It also checks that an import the file already has is not added again,
 * and that flagging text which is not one of these calls leaves the file unchanged and prints that
 * no change was made.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import static com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample.fix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: toString() and String.valueOf(x) of numbers and dates
 */
class ToStringQuickFixTest {

	private static final String SOURCE = """
			import java.util.Date;

			class A {
				String f(int n, float f, Date d) {
					String s = Integer.toString(n);
					return s + d.toString() + String.valueOf(f);
				}
			}
			"""; //$NON-NLS-1$

	@Test
	void integerToStringBecomesNumberFormat(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "IntegerToStringQuickFix1", "Integer.toString(n)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("String s = NumberFormat.getNumberInstance().format( n );")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.text.NumberFormat;")); //$NON-NLS-1$
	}

	@Test
	void dateToStringAndValueOf(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "DateToStringQuickFix2", "d.toString()"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("s + DateFormat.getDateInstance().format( d ) +")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.DateFormat;")); //$NON-NLS-1$
		// fix writes SOURCE again before the run, so this second fix starts from the original
		// text, not from the DateFormat result.
		fixed = fix(folder, SOURCE, "FloatToStringQuickFix1", "String.valueOf(f)"); //$NON-NLS-1$ //$NON-NLS-2$
		// The String.valueOf wrapper is kept, and only its argument is wrapped in NumberFormat
		// formatting.
		assertTrue(fixed.contains("String.valueOf( NumberFormat.getNumberInstance().format( f ) );")); //$NON-NLS-1$
	}

	@Test
	void importAlreadyThereIsNotAddedAgain(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, "import java.text.NumberFormat;\n" + SOURCE, "IntegerToStringQuickFix1", //$NON-NLS-1$ //$NON-NLS-2$
				"Integer.toString(n)"); //$NON-NLS-1$
		// The first and last positions are equal only when the import occurs exactly once in the
		// fixed file.
		assertEquals(fixed.indexOf("import java.text.NumberFormat;"), fixed.lastIndexOf("import java.text.NumberFormat;")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void nodeOfAnotherKindIsLeftUnchanged(@TempDir Path folder) throws Exception {
		// The text "s =" flags part of an assignment rather than a toString call, so the whole
		// file must come back byte for byte as SOURCE.
		assertEquals(SOURCE, fix(folder, SOURCE, "IntegerToStringQuickFix1", "s =")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(HostExample.output.contains("The quick fix made no change.")); //$NON-NLS-1$
	}
}
