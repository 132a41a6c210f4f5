package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Resolution fix for Code Review rule to detect use of non-localized methods,
 * specifically in this case Character.toLowerCase()
 * 
 */
public class CharToLowerCaseQuickFix extends ToLowerOrUpperCaseQuickFix
{

    public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
    {
    	// Configures the shared base fix for Character.toLowerCase, then delegates to it to
    	// produce the edit.
    	super.setTheClass( "java.lang.Character" );
    	super.setMethodName( "toLowerCase" );
        return super.fixCodeReviewResult(theNode, docToChange);
    }
}
