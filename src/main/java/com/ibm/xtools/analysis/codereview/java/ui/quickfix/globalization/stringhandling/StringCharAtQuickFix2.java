/*
 * Sets the charAt fix on every call to turn s.charAt(i) into UTF16.charAt( s, i) with an import of
 * com.ibm.icu.text.UTF16, then runs the shared rewrite.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringCharAtQuickFix2 extends StringCharAtQuickFix
{

	public StringCharAtQuickFix2()
	{
		super();
	}

	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		
		super.setTheImport(IMPORT_UTF16);
		super.setTheClass(CLASS_UTF16);
		super.setTheMethod(METHOD_UTF16_CHARAT);
	
		return super.fixCodeReviewResult(theNode, docToChange);

		
	}			

}
