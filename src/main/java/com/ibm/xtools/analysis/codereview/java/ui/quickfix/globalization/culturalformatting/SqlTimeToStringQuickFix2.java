/*
 * Configures java.sql.Time.toString the same way as the java.text variant, but supplies
 * com.ibm.icu.text.DateFormat as the import before delegating to ToStringQuickFix.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick Fix for changing a java.sql.Time.toString() call (com.ibm.icu.text.DateFormat)
 */
public class SqlTimeToStringQuickFix2
	extends ToStringQuickFix
{
	/**
	 * @see com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting.ToStringQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode,
	 *      org.eclipse.jface.text.IDocument)
	 */
	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass("java.sql.Time"); //$NON-NLS-1$
		// The ICU import name is the only setting that differs from SqlTimeToStringQuickFix1; the
		// rest of the work happens in the parent.
		super.setTheImport("com.ibm.icu.text.DateFormat"); //$NON-NLS-1$
		return super.fixCodeReviewResult(theNode, docToChange);
	}
}
