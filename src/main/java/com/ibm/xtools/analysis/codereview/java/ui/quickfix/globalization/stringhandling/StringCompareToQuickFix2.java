/*
 * Sets the compareTo fix on every call to use com.ibm.icu.text.Collator, so the call becomes
 * Collator.getInstance().compare(a, b) and no variable is declared.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringCompareToQuickFix2 extends StringCompareToQuickFix
{

	public StringCompareToQuickFix2()
	{
		super();
	}


	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		
		super.setTheImport(IMPORT_COLLATOR);
		super.setTheClass(CLASS_COLLATOR);
		
		
		return super.fixCodeReviewResult(theNode, docToChange);
	}

}
