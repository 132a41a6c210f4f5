/*
 * Tests the string handling quick fixes, which rewrite calls on strings and characters into their
 * ICU equivalents without asking anything. SOURCE holds one method with one of each flagged call,
 * and every run through HostExample.fix starts again from the given text, so each test flags a
 * single call by its text and compares the rewritten text and the added import exactly. Several
 * fixes put a helper object such as a StringComparator, Collator or StringSearch into a final
 * local declared just before the flagged statement, and give it a name with a number added when a
 * local of that name already exists. Separate sources check labeled statements, unbraced if
 * bodies, an enum and a fully qualified StringTokenizer.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import static com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample.fix;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 10 to 16: the string handling quick fixes that need no dialog
 */
class StringHandlingQuickFixTest {

	/**
	 * The local named collator is declared on purpose, so a fix that wants that name for its own
	 * local has to choose another one.
	 */
	private static final String SOURCE = """
			package demo;

			import java.util.Locale;
			import java.util.StringTokenizer;

			class A {
				Object f(String s, String a, String b, String t, int from, char c, int n) {
					int i = s.charAt(from);
					int r = a.compareTo(b) + a.compareToIgnoreCase(b);
					Object collator = null;
					boolean e = a.equals(b) && a.equalsIgnoreCase(b);
					int p = s.indexOf(t);
					int q = s.indexOf(t, from);
					String l = s.toLowerCase() + s.toUpperCase(Locale.FRENCH) + Character.toLowerCase(c);
					StringTokenizer tokens = new StringTokenizer(s);
					return String.valueOf(n);
				}
			}
			"""; //$NON-NLS-1$

	@Test
	void charAtBecomesCodePointAt(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringCharAtQuickFix1", "s.charAt(from)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("int i = UCharacter.codePointAt( s, from);")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.lang.UCharacter;")); //$NON-NLS-1$
	}

	@Test
	void compareToBecomesComparatorOrCollator(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringCompareToQuickFix1", "a.compareToIgnoreCase(b)"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the flagged compareToIgnoreCase is replaced; the comparator is declared on the line
		// before int r, and the plain compareTo in the same expression is left as it was.
		assertTrue(fixed.contains("final StringComparator stringComparator = new StringComparator(true, true, StringComparator.FOLD_CASE_DEFAULT);\n\t\tint r = a.compareTo(b) + stringComparator.compare( a, b );")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.UTF16.StringComparator;")); //$NON-NLS-1$
		fixed = fix(folder, SOURCE, "StringCompareToQuickFix2", "a.compareTo(b)"); //$NON-NLS-1$ //$NON-NLS-2$
		// This fix declares no local: Collator.getInstance() is called inline in place of
		// compareTo.
		assertTrue(fixed.contains("int r = Collator.getInstance().compare( a, b ) +")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.Collator;")); //$NON-NLS-1$
	}

	@Test
	void equalsBecomesCollator(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringEqualsQuickFix", "a.equals(b)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("boolean e = Collator.getInstance().equals( a, b ) &&")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.Collator;")); //$NON-NLS-1$
	}

	@Test
	void equalsIgnoreCaseTakesANewName(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringEqualsQuickFix", "a.equalsIgnoreCase(b)"); //$NON-NLS-1$ //$NON-NLS-2$
		// SOURCE already declares collator, so the new local becomes collator2, and its strength
		// is set to SECONDARY, under which ICU collation ignores differences of case.
		assertTrue(fixed.contains("final Collator collator2 = Collator.getInstance();\n\t\tcollator2.setStrength( Collator.SECONDARY );\n\t\tboolean e = a.equals(b) && collator2.equals( a, b );")); //$NON-NLS-1$
	}

	@Test
	void collatorGoesBeforeALabeledOrUnbracedStatement(@TempDir Path folder) throws Exception {
		// A method with no local named collator, whose equalsIgnoreCase calls sit in a labeled
		// statement and in an unbraced if body.
		String source = "class A {\n\tboolean f(String a, String b, boolean c) {\n\t\tboolean e = c;\n\t\tcheck: e = a.equalsIgnoreCase(b);\n\t\tif (c) e = b.equalsIgnoreCase(a);\n\t\treturn e;\n\t}\n}\n"; //$NON-NLS-1$
		String fixed = fix(folder, source, "StringEqualsQuickFix", "a.equalsIgnoreCase(b)"); //$NON-NLS-1$ //$NON-NLS-2$
		// The collator lines go before the label, not between the label and its statement, and
		// since the name is free the local is plain collator.
		assertTrue(fixed.contains("collator.setStrength( Collator.SECONDARY );\n\t\tcheck: e = collator.equals( a, b );")); //$NON-NLS-1$
		fixed = fix(folder, source, "StringEqualsQuickFix", "b.equalsIgnoreCase(a)"); //$NON-NLS-1$ //$NON-NLS-2$
		// This run starts again from the original source, so the local is again named collator,
		// and it is declared before the whole if statement.
		assertTrue(fixed.contains("collator.setStrength( Collator.SECONDARY );\n\t\tif (c) e = collator.equals( b, a );")); //$NON-NLS-1$
	}

	@Test
	void indexOfBecomesStringSearch(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringIndexOfQuickFix", "s.indexOf(t)"); //$NON-NLS-1$ //$NON-NLS-2$
		// The call becomes a block: j starts at -1, the search runs only when s is not empty, and
		// the collator has PRIMARY strength; p then takes j, so for an empty s, p gets -1.
		assertTrue(fixed.contains("""
						int j = -1;
						if (s.length() != 0) {
							final RuleBasedCollator ruleBasedCollator = (RuleBasedCollator)RuleBasedCollator.getInstance();
							ruleBasedCollator.setStrength( RuleBasedCollator.PRIMARY );
							final StringSearch stringSearch = new StringSearch(String.valueOf( t ), new StringCharacterIterator( s ), ruleBasedCollator );
							j = stringSearch.first();
						}
						int p = j;
				""")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.text.StringCharacterIterator;\nimport com.ibm.icu.text.RuleBasedCollator;\nimport com.ibm.icu.text.StringSearch;")); //$NON-NLS-1$
		fixed = fix(folder, SOURCE, "StringIndexOfQuickFix", "s.indexOf(t, from)"); //$NON-NLS-1$ //$NON-NLS-2$
		// With a start index the search is moved there with setIndex and the match is taken from
		// next() instead of first().
		assertTrue(fixed.contains("\tstringSearch.setIndex( from );\n\t\t\tj = stringSearch.next();")); //$NON-NLS-1$
	}

	@Test
	void caseConversionsBecomeUCharacter(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringToLowerCaseQuickFix", "s.toLowerCase()"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("String l = UCharacter.toLowerCase( s ) +")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.lang.UCharacter;")); //$NON-NLS-1$
		fixed = fix(folder, SOURCE, "StringToUpperCaseQuickFix", "s.toUpperCase(Locale.FRENCH)"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Locale argument moves to the front, ahead of the string being converted.
		assertTrue(fixed.contains("+ UCharacter.toUpperCase( Locale.FRENCH, s ) +")); //$NON-NLS-1$
		fixed = fix(folder, SOURCE, "CharToLowerCaseQuickFix", "Character.toLowerCase(c)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("+ UCharacter.toLowerCase( c );")); //$NON-NLS-1$
		// Run on an enum as well as a class, so the fix is checked inside an enum body.
		fixed = fix(folder, "enum A {\n\tB;\n\tString f(String s) {\n\t\treturn s.toUpperCase();\n\t}\n}\n", "StringToUpperCaseQuickFix", "s.toUpperCase()"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(fixed.contains("return UCharacter.toUpperCase( s );")); //$NON-NLS-1$
	}

	@Test
	void stringTokenizerBecomesIcu(@TempDir Path folder) throws Exception {
		String fixed = fix(folder, SOURCE, "StringTokenizerQuickFix", "new StringTokenizer(s)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("import com.ibm.icu.util.StringTokenizer;")); //$NON-NLS-1$
		// The java.util import is replaced, not joined by a second one, so no qualified java.util
		// name is left in the file.
		assertFalse(fixed.contains("java.util.StringTokenizer")); //$NON-NLS-1$
		// Removes the java.util import and writes the declaration's type fully qualified, so the
		// type can be flagged by its qualified name.
		String qualified = SOURCE.replace("import java.util.StringTokenizer;\n", "").replace("StringTokenizer tokens", "java.util.StringTokenizer tokens"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		fixed = fix(folder, qualified, "StringTokenizerQuickFix", "tokens"); //$NON-NLS-1$ //$NON-NLS-2$
		// The ICU import is added after the existing java.util.Locale import, and the qualified
		// type is cut down to its simple name.
		assertTrue(fixed.contains("import java.util.Locale;\nimport com.ibm.icu.util.StringTokenizer;")); //$NON-NLS-1$
		assertTrue(fixed.contains("\t\tStringTokenizer tokens = new StringTokenizer(s);")); //$NON-NLS-1$
		// Flagging the qualified type name itself, rather than the variable name, gives the same
		// declaration.
		fixed = fix(folder, qualified, "StringTokenizerQuickFix", "java.util.StringTokenizer"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("\t\tStringTokenizer tokens = new StringTokenizer(s);")); //$NON-NLS-1$
	}

	@Test
	void valueOfBecomesNumberFormat(@TempDir Path folder) throws Exception {
		// The number passed to String.valueOf is formatted with the ICU NumberFormat, which is
		// imported.
		String fixed = fix(folder, SOURCE, "StringValueOfQuickFix2", "String.valueOf(n)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("return NumberFormat.getNumberInstance().format( n );")); //$NON-NLS-1$
		assertTrue(fixed.contains("import com.ibm.icu.text.NumberFormat;")); //$NON-NLS-1$
	}
}
