/*
 * Does the same rewrite of Short.parseShort as the java.text variant, except that the import it
 * adds is com.ibm.icu.text.NumberFormat. The parent inserts it only when no existing import
 * matches that name.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick Fix for changing a Short.parseShort() call (com.ibm.icu.text.NumberFormat)
 */
public class ParseShortQuickFix2
	extends ParseQuickFix
{
	/**
	 * @see com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting.ParseQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode,
	 *      org.eclipse.jface.text.IDocument)
	 */
	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass(SHORT);
		super.setThePrimitive(SHORT_PRIMITIVE);
		super.setMethodName(OLD_SHORT_METHOD);
		super.setTheNewMethod(SHORT_VALUE_METHOD);
		// This override sets no plug-in dependency. The parent edits META-INF/MANIFEST.MF only
		// when one is set.
		super.setTheImport(IMPORT_IBM_ICU_NUMBER_FORMAT);
		return super.fixCodeReviewResult(theNode, docToChange);
	}
}
