/*
 * Offers the String.valueOf fix using the ICU NumberFormat import. It records that class name and
 * then lets the parent class search for, add, and rewrite the call.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringValueOfQuickFix2 extends StringValueOfQuickFix {

	
	
	/* (non-Javadoc)
	 * @see com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling.StringValueOfQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode, org.eclipse.jface.text.IDocument)
	 */
	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		
		// This is set on every call, because the parent keeps theImport between calls.
		super.setTheImport(IMPORT_IBM_ICU_NUMBER_FORMAT);
		return super.fixCodeReviewResult(theNode, docToChange);
	}
	
}
