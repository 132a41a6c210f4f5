/*
 * Sets the compareTo fix on every call to use com.ibm.icu.text.UTF16.StringComparator, so a
 * comparator variable is declared and the call is routed through it.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringCompareToQuickFix1 extends StringCompareToQuickFix
{

	public StringCompareToQuickFix1()
	{
		super();
	}


	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		
		super.setTheImport(IMPORT_STRING_COMPARATOR);
		super.setTheClass(CLASS_STRING_COMPARATOR);
		
		return super.fixCodeReviewResult(theNode, docToChange);
	}

}
