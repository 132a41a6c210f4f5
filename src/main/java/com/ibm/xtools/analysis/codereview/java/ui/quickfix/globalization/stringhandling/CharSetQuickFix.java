package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * QuickFix utility to insert a charset name argument
 * 
 */
public class CharSetQuickFix extends JavaCodeReviewQuickFix
{
    
    /**
     * Name chosen in the dialog. It is null when nothing was selected.
     */
    private String theCharSet = null;
    
    /**
     * Method which will be called to fix code.
     * 
     * @param theNode
     *            Node to be fixed
     * @param docToChange is the current document our node resides in.
     */
    public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
    {
        
        ASTNode enclosingClass = null;
        AST ast = null;
        ASTRewrite rewriter = null;
        
        // The finding's node must be a method invocation, because the charset name is appended to
        // its argument list.
        MethodInvocation mi = (MethodInvocation)theNode;
        
        if (mi != null)
        {
            // Node for construct
            enclosingClass = getEnclosingClass( mi );
            // The rewriter must be built on the AST that owns the invocation.
            ast = enclosingClass.getAST( );
            // Set up rewriter
            rewriter = ASTRewrite.create( ast );
            
            CharSetDialog dg = new CharSetDialog( Display.getDefault().getActiveShell() );
            dg.create( );
            // A cancelled dialog or an empty selection produces no edit, and null is returned.
            if( dg.open( ) == Dialog.OK )
            {
                theCharSet = dg.getTheCharSet( );
                if( theCharSet !=  null )
                {
                    // Get a rewriter and list of parameters
                    ListRewrite lr = rewriter.getListRewrite( mi, MethodInvocation.ARGUMENTS_PROPERTY );
                    
                    // Add the charset name as the last argument
                    StringLiteral st = ast.newStringLiteral( );
                    // setLiteralValue supplies the quotes and escaping, so a choice of UTF-8
                    // becomes the source literal "UTF-8".
                    st.setLiteralValue( theCharSet );
                    // The name goes after any existing arguments, so x.m(a) becomes x.m(a,
                    // "UTF-8").
                    lr.insertLast( st, null );
                    
                    // Now compute and return
                    MultiTextEdit edits = new MultiTextEdit( );
                    edits.addChild( rewriter.rewriteAST( docToChange, null ) );
                    return edits;
                }
            }
        }
        // If we got to here, didnt get the fix, so we can return null
        return null;
    }
    
    /**
     * Walks up to the nearest type declaration or anonymous class body, and returns null if
     * neither is found.
     */
    private ASTNode getEnclosingClass(ASTNode node )
    {
        // While we haven't found a AbstractTypeDecl keep going up to parents 
        ASTNode currentNode = node;
        while ( currentNode != null
                && currentNode.getNodeType( ) != ASTNode.ANONYMOUS_CLASS_DECLARATION
                && !(currentNode instanceof AbstractTypeDeclaration) )
        {
            currentNode = currentNode.getParent( ); 
        }
        
        return currentNode;
    }

}
