/*
 * Sets the charAt fix on every call to turn s.charAt(i) into UCharacter.codePointAt( s, i) and
 * import com.ibm.icu.lang.UCharacter, then runs the shared rewrite.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringCharAtQuickFix1 extends StringCharAtQuickFix
{

	public StringCharAtQuickFix1()
	{
		super();
	}


	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
		
		super.setTheImport(IMPORT_UCHARACTER);
		super.setTheClass(CLASS_UCHARACTER);
		super.setTheMethod(METHOD_UCHARACTER_CODEPOINTAT);
		
		return super.fixCodeReviewResult(theNode, docToChange);
	}

}
