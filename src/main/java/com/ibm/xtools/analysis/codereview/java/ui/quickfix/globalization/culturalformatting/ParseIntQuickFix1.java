/*
 * Configures the shared parse quick fix with Integer, primitive int, method name parseInt,
 * accessor intValue() and the JDK java.text NumberFormat import, then lets the superclass build
 * the text edit.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class ParseIntQuickFix1 extends ParseQuickFix
{
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		super.setTheClass("java.lang.Integer");
		super.setThePrimitive("int");
		super.setMethodName("parseInt");
		super.setTheNewMethod("intValue()");
		super.setTheImport("java.text.NumberFormat");
		return super.fixCodeReviewResult(theNode, docToChange);

	}// fixCodeReviewResult
}// class
