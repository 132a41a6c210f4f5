/*
 * Exposes the CharSetQuickFix behaviour under its own class; the constructor and
 * fixCodeReviewResult pass straight through to the superclass.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class StringGetBytesQuickFix1 extends CharSetQuickFix {
  
  public StringGetBytesQuickFix1() {
    super();
  }

  @Override
  public TextEdit fixCodeReviewResult(ASTNode problemNode, IDocument docToChange) {
    
    return super.fixCodeReviewResult(problemNode, docToChange);
  }
  
}
