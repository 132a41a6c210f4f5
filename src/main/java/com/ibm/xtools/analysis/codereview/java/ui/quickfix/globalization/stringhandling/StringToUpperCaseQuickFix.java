package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Implements the quick fix for:
 * String#toUpperCase()
 */
public class StringToUpperCaseQuickFix extends ToLowerOrUpperCaseQuickFix {

	/**
	 * Quick fix for:
	 * java.lang.String#toUpperCase()
	 *
	 * @param  theNode		the node where the problem is
	 * @param  docToChange		the document being modified
	 * @return A multiTextEdit element
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		// Both values are set on every call, before delegating, so the shared fix always sees this
		// method.
		super.setTheClass( "java.lang.String" ); //$NON-NLS-1$
		super.setMethodName( "toUpperCase" ); //$NON-NLS-1$
		return super.fixCodeReviewResult( theNode, docToChange );
	}
}
