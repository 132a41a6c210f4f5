/*
 * Delegates to CharSetQuickFix, which asks for a character set and appends it as the last argument
 * of the flagged call.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class MimeMessageTextQuickFix extends CharSetQuickFix {
	public TextEdit fixCodeReviewResult( ASTNode theNode, IDocument docToChange ){
		return super.fixCodeReviewResult( theNode, docToChange );
	}

}
