/*
 * Configures the shared parse quick fix with Float, primitive float, method name parseFloat,
 * accessor floatValue() and the JDK java.text NumberFormat import, then lets the superclass build
 * the text edit.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class ParseFloatQuickFix1 extends ParseQuickFix
{
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass("java.lang.Float");
		super.setThePrimitive("float");
		super.setMethodName("parseFloat");
		super.setTheNewMethod("floatValue()");
		super.setTheImport("java.text.NumberFormat");
		return super.fixCodeReviewResult(theNode, docToChange);

	}// fixCodeReviewResult
}// class
