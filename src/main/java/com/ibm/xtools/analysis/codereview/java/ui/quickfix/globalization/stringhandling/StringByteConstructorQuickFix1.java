/*
 * Replaces a String construction with decoding through a CharsetDecoder whose charset the user
 * picks in CharSetDialog. After OK with a choice, fixCodeReviewResult adds any missing ByteBuffer,
 * Charset and CharsetDecoder imports, declares a uniquely named decoder variable ahead of the
 * enclosing statement, and replaces the whole constructor call with a decode of its first
 * argument. Where getBlock finds no block, the decoder expression is written inline instead of a
 * variable. All changes go through one ASTRewrite and come back as a single MultiTextEdit; null
 * means the user cancelled or chose nothing.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.translation.util.GlobalizationQuickFix;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Resolution fix for solution to finding on Construct of String from byte array
 */
public class StringByteConstructorQuickFix1 extends GlobalizationQuickFix
{
	/**
	 * Fully qualified names compared against the existing imports; IMPORT3 is also handed to
	 * getUniqueIdentifierName when naming the decoder variable.
	 */
	public static final String IMPORT1 = "java.nio.ByteBuffer"; //$NON-NLS-1$
	public static final String IMPORT2 = "java.nio.charset.Charset"; //$NON-NLS-1$
	public static final String IMPORT3 = "java.nio.charset.CharsetDecoder"; //$NON-NLS-1$
		
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$

	/**
	 * With variable dec, charset UTF-8 and argument bytes these give final CharsetDecoder dec =
	 * Charset.forName( "UTF-8" ).newDecoder(); and dec.charset().decode(ByteBuffer.wrap( bytes )
	 * ).toString(); in DECODER2 the charset tag receives the constructor's first argument, not the
	 * charset name.
	 */
	private static final String DECODER = "final CharsetDecoder %variable% = Charset.forName( \"%charset%\" ).newDecoder();"; //$NON-NLS-1$
	private static final String DECODER2 = "%variable%.charset().decode(ByteBuffer.wrap( %charset% ) ).toString()"; //$NON-NLS-1$
	private static final String NEW_DECODER = "Charset.forName( \"%charset%\" ).newDecoder()"; //$NON-NLS-1$
	private static final String VARIABLE_TAG = "%variable%"; //$NON-NLS-1$
    private static final String CHARSET_TAG = "%charset%"; //$NON-NLS-1$

	private String theCharSet = null;

	@Override
	public TextEdit fixCodeReviewResult(ASTNode theNode,
			IDocument docToChange) {
		
		ClassInstanceCreation cic = (ClassInstanceCreation)theNode;
		
		if (cic != null)
        {
			// Node for construct
			final ASTNode enclosingClass = getEnclosingClass( cic );
			// The rewriter has to be created on the AST that owns the nodes it will edit, taken
			// here from the enclosing type.
			final AST ast = enclosingClass.getAST( );
			// Set up rewriter
			final ASTRewrite rewriter = ASTRewrite.create( ast );
			
			CharSetDialog dg = new CharSetDialog( Display.getDefault().getActiveShell() );
			dg.create( );
			if( dg.open( ) == Dialog.OK )
			{
				theCharSet = dg.getTheCharSet( );
				if( theCharSet !=  null )
				{
    		    	// Get a rewriter and list of imports
    		        final CompilationUnit rootNode = (CompilationUnit)cic.getRoot( );
    		        final ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
    		        ListRewrite lr = rewriter.getListRewrite( rootNode, descriptor );
    		        
    		        final List imports = rootNode.imports( );
				    boolean addImport1 = true;
                    boolean addImport2 = true;
				    boolean addImport3 = true;
					// Each import is tested against one name at a time through the else-if chain,
					// and the scan stops early once all three are found; if only Charset is
					// already imported, addImport2 becomes false and the other two imports are
					// added.
					for( Iterator i = imports.iterator( ); i.hasNext( ); )
					{
						final ImportDeclaration ip = (ImportDeclaration)i.next( );
						if ( addImport1
								&& Collator.getInstance().equals( ip
										.getName().getFullyQualifiedName(),
										IMPORT1) )
						{
							// Dont need to add the ByteBuffer import
							addImport1 = false;
						}
						else if ( addImport2
								&& Collator.getInstance().equals( ip
										.getName().getFullyQualifiedName(),
										IMPORT2) )
						{
							addImport2 = false;
							
						}
						
						else if( addImport3
								&& Collator.getInstance().equals( ip
										.getName().getFullyQualifiedName(),
										IMPORT3) )
		                {
		                    // Dont need to add the CharsetDecoder import
		                    addImport3 = false;
		                }
						if(!addImport1 && !addImport2 &&!addImport3){
							break;
						}
					}

					// Placeholders are emitted as verbatim text, so each import is a ready-made
					// source line appended after the existing imports.
					if (addImport1) {
						// Create import for ByteBuffer class
						final String line = AnalysisCorePlugin.replace(IMPORT,
								IMPORT_TAG, IMPORT1);
						final ASTNode newImport = rewriter
								.createStringPlaceholder(line,
										ASTNode.IMPORT_DECLARATION);
						lr.insertLast(newImport, null);
					}
					
					if (addImport2) {
						// Create import for Charset class
						final String line = AnalysisCorePlugin.replace(IMPORT,
								IMPORT_TAG, IMPORT2);
						final ASTNode newImport = rewriter
								.createStringPlaceholder(line,
										ASTNode.IMPORT_DECLARATION);
						lr.insertLast(newImport, null);
					}
					
					if (addImport3) {
						// Create import for CharSetDecoder class
						final String line = AnalysisCorePlugin.replace(IMPORT,
								IMPORT_TAG, IMPORT3);
						final ASTNode newImport = rewriter
								.createStringPlaceholder(line,
										ASTNode.IMPORT_DECLARATION);
						lr.insertLast(newImport, null);    
					}

					// Create the local "CharsetDecoder" variable name from the
					// current compilation unit
					String varName = getUniqueIdentifierName( super.getWorkingCompilationUnit(), cic, IMPORT3);
					
					// Replace the actual one with variable name.
					String line = AnalysisCorePlugin.replace( DECODER, VARIABLE_TAG, varName );
					line = AnalysisCorePlugin.replace( line, CHARSET_TAG, theCharSet );

					// The declaration text is built even when there is no block; insertDecoder
					// then leaves it out.
					ASTNode newStatement = rewriter.createStringPlaceholder( line, ASTNode.VARIABLE_DECLARATION_STATEMENT );
                    
					// Insert the decoder declaration
                    insertDecoder( cic, rewriter, newStatement );
                    if( getBlock( cic ) == null )
                    {
                        // No block to declare it in, as in a field initializer: the decoder is created in place
                        varName = AnalysisCorePlugin.replace( NEW_DECODER, CHARSET_TAG, theCharSet );
                    }
               
                    // Needs at least one constructor argument; only the first one's printed form
                    // is wrapped into the ByteBuffer.
                    String argument = cic.arguments( ).get( 0 ).toString( );
                    // Without a block varName now holds the decoder expression, so the result
                    // reads Charset.forName( "UTF-8"
                    // ).newDecoder().charset().decode(ByteBuffer.wrap( bytes ) ).toString().
                    line = AnalysisCorePlugin.replace( DECODER2, VARIABLE_TAG, varName );
                    line = AnalysisCorePlugin.replace( line, CHARSET_TAG, argument );
                    
                    ASTNode newMi = rewriter.createStringPlaceholder( line, ASTNode.METHOD_INVOCATION );
                    // Replacing the whole creation expression turns the String construction into
                    // the decode call; this, the imports and the declaration must all be recorded
                    // before rewriteAST converts them into text edits.
                    rewriter.replace( cic, newMi, null );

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
	 * Climbs parents to the nearest type or anonymous class declaration, returning null if the
	 * root is passed without finding one.
	 */
	private ASTNode getEnclosingClass(ASTNode node)
	{
		// While we haven't found a TypeDecl keep going up to parents 
		ASTNode currentNode = node;
		while (currentNode != null
				&& currentNode.getNodeType( ) != ASTNode.ANONYMOUS_CLASS_DECLARATION
						&& !(currentNode instanceof AbstractTypeDeclaration))
		{
			currentNode = currentNode.getParent( ); 
		}

		return currentNode;
	}
	
	/**
	 * Returns the first node of the given type found climbing from beginNode, itself included, up
	 * to but not including endNode; null when none matches or the root is reached.
	 */
	private ASTNode getNodeBetween( ASTNode beginNode, ASTNode endNode, int nodeType )
	{
        // Walk up from beginNode until endNode, looking for a node of the given type
	    ASTNode currentNode = beginNode;
        while (currentNode != null && !currentNode.equals( endNode ) )
        {
            if ( currentNode.getNodeType( ) == nodeType )
            {
                return currentNode;
            }
            currentNode = currentNode.getParent( );
        }
        return null;
	}
		
	/**
	 * Returns the ancestor, or the node itself, that sits directly in a Block's statement list,
	 * which is the anchor for inserting a statement before it; the climb ends with null at a
	 * method, type or anonymous class declaration, as for a field initializer.
	 */
	private Statement getFirstEnclosingStatement(ASTNode node)
	{
		ASTNode currentNode = node;

		while ( currentNode != null
				&& currentNode.getNodeType( ) != ASTNode.ANONYMOUS_CLASS_DECLARATION
				&& currentNode.getNodeType( ) != ASTNode.METHOD_DECLARATION
				&& currentNode.getNodeType( ) != ASTNode.TYPE_DECLARATION)
		{
			if ( currentNode.getParent( ) instanceof Block )
			{
				return (Statement) currentNode;
			}

			currentNode = currentNode.getParent( ); 
		}
		return null;
		
		
	}

    /**
     * Anchors on the statement enclosing the labeled statement, so the declaration goes ahead of
     * the label rather than between the label and its statement.
     */
    private void processInsertWithLabel( ASTRewrite rewriter, ListRewrite listRewrite, Block block, LabeledStatement labeledStatement, ASTNode newNode )
    {
        listRewrite.insertBefore( newNode, getFirstEnclosingStatement( labeledStatement ), null );
    }
    
    /**
     * Does nothing when getBlock finds no block; otherwise a labeled statement between cic and the
     * block moves the insertion point outside the label, else the declaration goes just before the
     * statement holding cic.
     */
    private void insertDecoder( ClassInstanceCreation cic, ASTRewrite rewriter, ASTNode decoderNode )
    {
        Block block = getBlock( cic );
        if( block!=null )
        {
            ASTNode node = getNodeBetween( cic, block, ASTNode.LABELED_STATEMENT );
            ListRewrite listRewrite = rewriter.getListRewrite( block, Block.STATEMENTS_PROPERTY );
            if( node != null )
            {
                processInsertWithLabel( rewriter, listRewrite, block, (LabeledStatement)node, decoderNode );
            }
            else
            {
                Statement ref = getFirstEnclosingStatement( cic );
                listRewrite.insertBefore( decoderNode, ref, null );
            }
        }
    }
}
