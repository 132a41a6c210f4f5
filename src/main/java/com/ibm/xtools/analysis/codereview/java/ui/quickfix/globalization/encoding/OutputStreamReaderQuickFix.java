package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Resolution fix for a finding on OutputStreamReader construction
 */
public class OutputStreamReaderQuickFix extends JavaCodeReviewQuickFix
{
    /**
     * Fully qualified name that each existing import is compared against, and that is substituted
     * into IMPORT to build the new import line.
     */
    private static final String CHARSET = "java.nio.charset.Charset"; //$NON-NLS-1$
    
    private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
    private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
    
    /**
     * Template for the argument appended to the constructor call. For example, choosing UTF-8
     * gives Charset.forName( "UTF-8" ).newEncoder().
     */
    private static final String CHARSET_LINE = "Charset.forName( \"%charset%\" ).newEncoder()"; //$NON-NLS-1$
    private static final String CHARSET_TAG = "%charset%"; //$NON-NLS-1$
    
    /**
     * Holds the name chosen in the dialog. It is null when OK was pressed without a selection.
     */
    private String theCharSet = null;
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode, org.eclipse.jface.text.IDocument)
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange)
	{
			
		ASTNode enclosingClass = null;
		AST ast = null;
		ASTRewrite rewriter = null;
	
		ClassInstanceCreation cic = (ClassInstanceCreation)theNode;
		
		if (cic != null)
        {
			// Node for construct
			enclosingClass = getEnclosingClass( cic );
			// The rewriter must be created on the same AST that owns the node being changed.
			ast = enclosingClass.getAST( );
			// Set up rewriter
			rewriter = ASTRewrite.create( ast );
			
			CharSetDialog dg = new CharSetDialog( Display.getDefault().getActiveShell() );
			dg.create( );
			// Cancelling, or pressing OK with nothing selected, leaves the document untouched, and
			// the method falls through to return null.
			if( dg.open( ) == Dialog.OK )
			{
				theCharSet = dg.getTheCharSet( );
				if( theCharSet !=  null )
				{
    		    	// Get a rewriter and list of imports
    		        CompilationUnit rootNode = (CompilationUnit)cic.getRoot( );
    		        ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
    		        ListRewrite lr = rewriter.getListRewrite( rootNode, descriptor );
    		        
    				List imports = rootNode.imports( );
					boolean addImport = true;
					for( Iterator i = imports.iterator( ); i.hasNext( ); )
					{
						ImportDeclaration ip = (ImportDeclaration)i.next( );
						// Only a single-type import of exactly java.nio.charset.Charset counts. A
						// wildcard import of java.nio.charset has the name java.nio.charset, so it
						// does not match and the import is still added.
						if( Collator.getInstance().equals( ip.getName().getFullyQualifiedName( ), CHARSET ) )
						{
							// Dont need to add the Charset import
							addImport = false;
							break;
						}
					}

					if( addImport )
					{
						// Create import for the Charset class
						String line = AnalysisCorePlugin.replace( IMPORT, IMPORT_TAG, CHARSET );
						// The placeholder is inserted as raw text, so it must be a complete
						// declaration, including "import" and the semicolon.
						ASTNode newImport = rewriter.createStringPlaceholder( line, ASTNode.IMPORT_DECLARATION );
						lr.insertLast( newImport, null );
					}
					
					// Get a rewriter and list of parameters
        	        lr = rewriter.getListRewrite( cic, ClassInstanceCreation.ARGUMENTS_PROPERTY );
					
					// Build the encoder argument
					String line = AnalysisCorePlugin.replace( CHARSET_LINE, CHARSET_TAG, theCharSet );

					// Add it as the last argument
					ASTNode newArg = rewriter.createStringPlaceholder( line, ASTNode.METHOD_INVOCATION );
					lr.insertLast( newArg, null );
					
			        // Now compute and return
                    MultiTextEdit edits = new MultiTextEdit( );
                    // The import and the new argument are recorded on the same rewriter, so they
                    // come back together as one edit.
                    edits.addChild( rewriter.rewriteAST( docToChange, null ) );
		        	return edits;
				}
			}
		}
		
		// If we got to here, didnt get the fix, so we can return null
		return null;		
	}

    /**
     * Walks up the parents to the nearest type declaration or anonymous class body, and returns
     * null if neither lies above the node.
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
