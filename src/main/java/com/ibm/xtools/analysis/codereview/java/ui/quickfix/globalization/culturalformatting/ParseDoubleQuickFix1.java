/*
 * Configures the shared parse quick fix with Double, primitive double, method name parseDouble,
 * accessor doubleValue() and the JDK java.text NumberFormat import, then lets the superclass build
 * the edit.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class ParseDoubleQuickFix1 extends ParseQuickFix
{
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass("java.lang.Double");
		super.setThePrimitive("double");
		super.setMethodName("parseDouble");
		super.setTheNewMethod("doubleValue()");
		super.setTheImport("java.text.NumberFormat");
		return super.fixCodeReviewResult(theNode, docToChange);

	}// fixCodeReviewResult
}// class
