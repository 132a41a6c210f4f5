/*
 * Asks the user for a character set in a modal CharSetDialog, then appends the chosen name as a
 * string literal, the last argument of the flagged method invocation. It returns null when the
 * node is null, the dialog is cancelled or no entry was picked.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding;

import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class CharSetQuickFix extends JavaCodeReviewQuickFix {

	public CharSetQuickFix() {
		super();
	}
	
	public TextEdit fixCodeReviewResult( ASTNode theNode, IDocument docToChange ){
		MethodInvocation mi = (MethodInvocation)theNode;

		// A null node produces no edits.
		if ( mi != null ){
			ASTNode enclosingClass = getEnclosingClass( mi );
			final AST ast = enclosingClass.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);
			final CharSetDialog dg = new CharSetDialog(Display.getDefault().getActiveShell());
			dg.create();
	
			// open blocks until the dialog closes, so the selection is read only after the user
			// confirms.
			if (dg.open()== Window.OK){
				String theCharSet = dg.getTheCharSet();
				// This is null when the user pressed OK without choosing an entry in the combo.
				// Nothing changes in that case.
				if ( theCharSet != null ){			
					// Append the chosen character set as a new string argument		
					ListRewrite lr = rewriter.getListRewrite(mi, MethodInvocation.ARGUMENTS_PROPERTY);
					// setLiteralValue adds the quotes and escaping. For example, s.getBytes()
					// becomes s.getBytes("UTF-8") when UTF-8 is chosen.
					StringLiteral st = ast.newStringLiteral();
					st.setLiteralValue( theCharSet );
					lr.insertLast(st,null);
					
					TextEdit edits = new MultiTextEdit();
					edits.addChild(rewriter.rewriteAST(docToChange,null));
					return edits;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the nearest enclosing type or anonymous class body by walking parents, returning null
	 * if none. Only its AST is used.
	 */
	private ASTNode getEnclosingClass( ASTNode node ) {
		ASTNode currentNode = node;
		while( currentNode != null ) {
			if( currentNode instanceof AbstractTypeDeclaration || currentNode.getNodeType() == ASTNode.ANONYMOUS_CLASS_DECLARATION ) 
				break;
			currentNode = currentNode.getParent();
		}

		return currentNode;
	}
}
