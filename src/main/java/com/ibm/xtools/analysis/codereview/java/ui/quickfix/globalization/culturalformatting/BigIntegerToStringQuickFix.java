/*
 * Points the shared to-string quick fix at java.math.BigInteger with an ICU NumberFormat import,
 * sets no primitive, and then lets the superclass build the text edit.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class BigIntegerToStringQuickFix extends ToStringQuickFix
{
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass("java.math.BigInteger");
		super.setTheImport("com.ibm.icu.text.NumberFormat");
		return super.fixCodeReviewResult(theNode, docToChange);

	}// fixCodeReviewResult

}// class
