/*
 * Configures ToStringQuickFix for Short.toString calls with java.text.NumberFormat as the import.
 * It then passes the node and document to the parent's fixCodeReviewResult and returns that edit
 * unchanged.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick Fix for changing a Short.toString() call (java.text.NumberFormat)
 */
public class ShortToStringQuickFix1
	extends ToStringQuickFix
{
	/**
	 * @see com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting.ToStringQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode,
	 *      org.eclipse.jface.text.IDocument)
	 */
	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		// The values are set again on every call, so anything this instance held from an earlier
		// fix is overwritten before delegating.
		super.setTheClass("java.lang.Short"); //$NON-NLS-1$
		super.setThePrimitive("short"); //$NON-NLS-1$
		super.setTheImport("java.text.NumberFormat"); //$NON-NLS-1$
		return super.fixCodeReviewResult(theNode, docToChange);
	}
}
