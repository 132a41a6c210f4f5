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
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Implements the quick fix for:
 * java.lang.String#getBytes() and java.lang.String#getBytes(Charset)
 */
public class StringGetBytesQuickFix2 extends GlobalizationQuickFix {
	/**
	 * Names compared against the existing imports; each one not found is added as a new import at
	 * the end of the import list.
	 */
	public static final String IMPORT1 = "java.nio.CharBuffer"; //$NON-NLS-1$
	public static final String IMPORT2 = "java.nio.charset.Charset"; //$NON-NLS-1$
	public static final String IMPORT3 = "java.nio.charset.CharsetEncoder"; //$NON-NLS-1$

	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
	/**
	 * %1% is the encoder variable name and %2% the charset name from the dialog. With "enc" and
	 * "UTF-8" this gives: final CharsetEncoder enc= Charset.forName( "UTF-8" ).newEncoder();
	 */
	private static final String FIX1 =  "final CharsetEncoder %1%"+ //$NON-NLS-1$
								        "= Charset.forName( \"%2%\" ).newEncoder();"; //$NON-NLS-1$ 
	/**
	 * %2% is the receiver's source text and %1% is the encoder name or the inline NEW_ENCODER
	 * expression. With "s" and "enc" this gives: s.getBytes( enc.charset() )
	 */
	private static final String FIX2 = "%2%.getBytes( %1%.charset() )"; //$NON-NLS-1$
	private static final String NEW_ENCODER = "Charset.forName( \"%2%\" ).newEncoder()"; //$NON-NLS-1$
	private static final String TAG_1 = "%1%"; //$NON-NLS-1$
	private static final String TAG_2 = "%2%"; //$NON-NLS-1$
	/**
	 * Overwritten by each accepted dialog, so it holds the charset of the latest fix.
	 */
	private String theCharSet = null;
		
	/**
	 * Quick fix for:
	 * java.lang.String#getBytes() and java.lang.String#getBytes(Charset)
	 *
	 * @param  node		the node where the problem is
	 * @param  docToChange		the document being modified
	 * @return A multiTextEdit element
	 */
	public TextEdit fixCodeReviewResult(ASTNode node, IDocument docToChange) {	
		// A null node passes the cast and ends in the null return; a node of another type throws
		// ClassCastException here.
		MethodInvocation mi = (MethodInvocation) node;
		if ( mi != null ) {
			// The enclosing type's AST is the same AST that holds mi, so the rewriter can edit mi
			// and the imports.
			ASTNode enclosingClass = getEnclosingClass( mi );
			AST ast = enclosingClass.getAST();
			ASTRewrite rewriter = ASTRewrite.create( ast );

			CharSetDialog dialog = new CharSetDialog( Display.getDefault().getActiveShell() );
			dialog.create();
			// The assignment inside the condition keeps the chosen charset. Cancel or a null
			// charset produces no edit.
			if ( (dialog.open() == Window.OK) && 
				 ((theCharSet = dialog.getTheCharSet()) != null) ) {
				CompilationUnit rootNode = (CompilationUnit)mi.getRoot();
				
				// Rewrite Imports
				ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
				ListRewrite lr = rewriter.getListRewrite( rootNode, descriptor );
				List imports = rootNode.imports();
				
				boolean hasCharBuffer = false;
				boolean hasCharset = false;
				boolean hasCharsetEncoder = false;

				ImportDeclaration importDeclaration;
				for (Iterator iterator = imports.iterator(); iterator.hasNext();) {
					 importDeclaration = (ImportDeclaration) iterator.next();
					 // Collator.equals compares under the default locale's collation rules, not
					 // with String.equals. An on-demand import such as java.nio.* has the name
					 // "java.nio", so it never matches, and an explicit import is still added.
					 if ( !hasCharBuffer   &&
						  Collator.getInstance().equals( importDeclaration.getName().getFullyQualifiedName(), IMPORT1 ) )
						 hasCharBuffer = true;
					 
					 if ( !hasCharset   &&
						  Collator.getInstance().equals( importDeclaration.getName().getFullyQualifiedName(), IMPORT2 ) )
						 hasCharset = true;

					 if ( !hasCharsetEncoder   &&
						  Collator.getInstance().equals( importDeclaration.getName().getFullyQualifiedName(), IMPORT3 ) )
						 hasCharsetEncoder = true;
					 
					 // Stop scanning once all three imports are found.
					 if ( hasCharBuffer && hasCharset && hasCharsetEncoder ) break;
				}
				if ( !hasCharBuffer ) {
				   String line = AnalysisCorePlugin.replace( IMPORT, IMPORT_TAG, IMPORT1 );
				   ASTNode newImport = rewriter.createStringPlaceholder( line, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newImport, null);

				}
				if ( !hasCharset ) {
				   String line = AnalysisCorePlugin.replace( IMPORT, IMPORT_TAG, IMPORT2 );
				   ASTNode newImport = rewriter.createStringPlaceholder( line, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newImport, null);
				}
				if ( !hasCharsetEncoder ) {
				   String line = AnalysisCorePlugin.replace( IMPORT, IMPORT_TAG, IMPORT3 );
				   ASTNode newImport = rewriter.createStringPlaceholder( line, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newImport, null);
				}
				
				// Build the Identifier
				String varName = getUniqueIdentifierName( super.getWorkingCompilationUnit(), mi,
				  												                 IMPORT3 );
				
				// The declaration is created even when there is no block; insertEncoder then
				// inserts nothing.
				String line = AnalysisCorePlugin.replace( FIX1, TAG_1, varName );
				line = AnalysisCorePlugin.replace( line, TAG_2, theCharSet );
				ASTNode newStatement = rewriter.createStringPlaceholder( line, ASTNode.VARIABLE_DECLARATION_STATEMENT );
				insertEncoder( mi, rewriter, newStatement );				
				// Without a block the declaration is dropped, so the encoder expression is put in
				// place of the variable name.
				if ( getBlock( mi ) == null ) {
					// No block to declare it in, as in a field initializer: the encoder is created in place
					varName = AnalysisCorePlugin.replace( NEW_ENCODER, TAG_2, theCharSet );
				}

				// str.getBytes( encoder.charset() )
				String argument = mi.getExpression().toString();
				line = AnalysisCorePlugin.replace( FIX2, TAG_1, varName );
				line = AnalysisCorePlugin.replace( line, TAG_2, argument );
				ASTNode newMi = rewriter.createStringPlaceholder( line, ASTNode.METHOD_INVOCATION );
				// Only the call is replaced. The encoder declaration goes before the enclosing
				// statement, so it exists before it is used.
				rewriter.replace( mi, newMi, null );

				MultiTextEdit edits = new MultiTextEdit();
				// Import, declaration and call edits are all produced by one rewriteAST against
				// the document.
				edits.addChild( rewriter.rewriteAST( docToChange, null ) );
				
				return( edits );
			}
		}
		
		// null means no change: the user cancelled, or there was no node.
		return null;
	}
	
	/**
	 * Obtain the first enclosing AST Node representing a class.
	 * @param node
	 * @return the ASTNode 
	 */
	private ASTNode getEnclosingClass( ASTNode node ) {
		// Stops at the first named or anonymous type. Returns null when no type encloses the node.
		ASTNode currentNode = node;		
		while ( currentNode != null  &&
			  ((!(currentNode instanceof AbstractTypeDeclaration))
			  && (currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION))) {
			currentNode = currentNode.getParent();
		}		
		return currentNode;
	} 

	/**
	 * Walks up from the start node, until the end node,
	 * searching for a given node type
	 * @param beginNode: statement where the start the search
	 * @param endNode: statement the walk is limited to
	 * @param nodeTypeToFind : The node type to search
	 * @return ASTNode : node
	 */
	private ASTNode getNodeBetween( ASTNode beginNode, ASTNode endNode, int nodeTypeToFind) {
		 ASTNode node = beginNode;
		 
		 // endNode itself is never tested. Returns null when the type is not found before endNode
		 // or the root.
		 while ( node != null && !node.equals( endNode ) ) {
			 if ( node.getNodeType() == nodeTypeToFind )
				 return node;
			 
			 node = node.getParent();
		 }
		 
		 return null;
	}

	/**
	 * From a start position traverse up (to the parent) until you found a statement of a Block
	 * @param node
	 * @return the first enclosing statement of a block
	 */
	private Statement getFirstEnclosingStatement( ASTNode node ) {
		 ASTNode beginNode = node;
		 
		 // Returns the node that sits directly in a Block. Returns null on reaching a method,
		 // class or anonymous class first, as in a field initializer.
		 while ( (beginNode != null) 					&& 
			     (beginNode.getNodeType() != ASTNode.METHOD_DECLARATION) 	&& 
				 (beginNode.getNodeType() != ASTNode.TYPE_DECLARATION) 	&& 
				 (beginNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION) ) {
			 
			 if ( beginNode.getParent() instanceof Block )
				 return (Statement)beginNode;
			 
			 beginNode = beginNode.getParent();
		 }
			 
		 return null;
	}
	
	/**
	 * Insert the node preserving the label
	 * @param rewriter : the rewriter engine
	 * @param listRewrite : the list rewriter engine
	 * @param block : the block where the label statement should be there
	 * @param labeledStatement : the statement of the label
	 * @param newNode : the statement to insert
	 */
	 private void processInsertWithLabel( ASTRewrite rewriter, 
									      ListRewrite listRewrite, 
									      Block block, 									      								  
									      LabeledStatement labeledStatement,
									      ASTNode newNode ) {
	
		// insert the node before the labeled statement
		listRewrite.insertBefore( newNode, getFirstEnclosingStatement( labeledStatement ), null ); 		
	}	

	/**
	 * Will place the encoder statement right before the statement that has the
	 * getBytes() call.
	 * @param mi : the node that has the call
	 * @param rewriter : the rewrite engine
	 * @param encoderNode : the statement to insert
	 */
	private void insertEncoder( MethodInvocation mi,
							    ASTRewrite rewriter, 
							    ASTNode encoderNode ) {
		
		// With no block nothing is inserted, and the caller falls back to the inline encoder.
		Block block = getBlock( mi );

		if ( block != null ) {
			// A labeled statement keeps its label: the node goes before it
			ASTNode node = getNodeBetween( mi, block, ASTNode.LABELED_STATEMENT );
			ListRewrite listRewrite = rewriter.getListRewrite( block, Block.STATEMENTS_PROPERTY );

			if ( node != null ) {
				processInsertWithLabel( rewriter, listRewrite, block, (LabeledStatement)node, encoderNode );
				
			} else {
				Statement ref = getFirstEnclosingStatement( mi );			   
				listRewrite.insertBefore( encoderNode, ref, null);					
			}
		}
	}		

}
