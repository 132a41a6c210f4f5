package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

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
import org.eclipse.osgi.util.NLS;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Implements the quick fix for:
 * java.lang.String#indexOf( String) and java.lang.String#indexOf( String, int)
 */
public class StringIndexOfQuickFix extends GlobalizationQuickFix {
	/**
	 * Type name passed to getUniqueIdentifierName for the int result variable.
	 */
	public static final String INT 								= "int"; //$NON-NLS-1$
	public static final String RULE_BASED_COLLATOR 			= "com.ibm.icu.text.RuleBasedCollator"; //$NON-NLS-1$
	public static final String STRING_SEARCH 					= "com.ibm.icu.text.StringSearch"; //$NON-NLS-1$
	public static final String STRING_CHARACTER_ITERATOR    = "java.text.StringCharacterIterator"; //$NON-NLS-1$

	/**
	 * Templates are filled by NLS.bind. FIX2 opens a brace that only FIX9's trailing "\n}" closes,
	 * so every statement inserted between them lands inside the if.
	 */
	private static final String IMPORT 					    = "import {0};"; //$NON-NLS-1$
	private static final String FIX1 					    = "int {0} = -1;"; //$NON-NLS-1$
	private static final String FIX2 					    = "if ({0}.length() != 0) {"; //$NON-NLS-1$
	private static final String FIX3 					    = "\tfinal RuleBasedCollator {0} = (RuleBasedCollator)RuleBasedCollator.getInstance();"; //$NON-NLS-1$
	private static final String FIX4 					    = "\t{0}.setStrength( RuleBasedCollator.PRIMARY );"; //$NON-NLS-1$
	private static final String FIX5 					    = "\tfinal StringSearch {0} = new StringSearch(String.valueOf( {1} ), new StringCharacterIterator( {2} ), {3} );"; //$NON-NLS-1$
	private static final String FIX6 					    = "\t{0}.setIndex( {1} );"; //$NON-NLS-1$
	private static final String FIX7 					    = "{0}.first()"; //$NON-NLS-1$			
	private static final String FIX8 					    = "{0}.next()"; //$NON-NLS-1$			
	private static final String FIX9 					    = "\t{0} = {1};\n}"; //$NON-NLS-1$			

	/**
	 * Quick fix for:
	 * java.lang.String#indexOf()
	 *
	 * @param  node		the node where the problem is
	 * @param  docToChange		the document being modified
	 * @return A multiTextEdit element
	 */
	public TextEdit fixCodeReviewResult(ASTNode node, IDocument docToChange) {	
		// Null or any other node type produces no edit.
		if ( node != null  &&
			 (node.getNodeType() == ASTNode.METHOD_INVOCATION) ) {
			 
			 MethodInvocation mi = (MethodInvocation)node;

			 ASTNode	enclosingClass	= getEnclosingClass( mi );
			 AST		ast				= enclosingClass.getAST();
			 ASTRewrite rewriter		= ASTRewrite.create( ast );
			 CompilationUnit root       = (CompilationUnit)mi.getRoot();
			 
				// Rewrite Imports
				ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
				ListRewrite lr = rewriter.getListRewrite( root, descriptor );
				List imports = root.imports();
				
				boolean hasRuleBased 	= false;
				boolean hasStringSearch = false;
				boolean hasStringCharIter = false;

				ImportDeclaration importDeclaration;
				for (Iterator iterator = imports.iterator(); iterator.hasNext();) {
					 importDeclaration = (ImportDeclaration) iterator.next();
					 if ( !hasRuleBased   &&
						  RULE_BASED_COLLATOR.equals( importDeclaration.getName().getFullyQualifiedName() ) )
						 hasRuleBased = true;
					 
					 if ( !hasStringSearch   &&
						  STRING_SEARCH.equals( importDeclaration.getName().getFullyQualifiedName() ) )
						 hasStringSearch = true;

					 if ( !hasStringCharIter   &&
						  STRING_CHARACTER_ITERATOR.equals( importDeclaration.getName().getFullyQualifiedName() ) )
						 hasStringCharIter = true;
					 
					 if ( hasRuleBased && hasStringSearch && hasStringCharIter ) break;
				}

				// Missing imports are appended in this order: StringCharacterIterator,
				// RuleBasedCollator, StringSearch.
				if ( !hasStringCharIter ) {
				   String replaceString = NLS.bind( IMPORT, STRING_CHARACTER_ITERATOR );
				   ASTNode newId = rewriter.createStringPlaceholder( replaceString, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newId, null);
				}
				if ( !hasRuleBased ) {
				   String replaceString = NLS.bind( IMPORT, RULE_BASED_COLLATOR );
				   ASTNode newId = rewriter.createStringPlaceholder( replaceString, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newId, null);
				}
				if ( !hasStringSearch ) {
				   String replaceString = NLS.bind( IMPORT, STRING_SEARCH );
				   ASTNode newId = rewriter.createStringPlaceholder( replaceString, ASTNode.IMPORT_DECLARATION );
				   lr.insertLast( newId, null);
				}
				// Create :
				// - int location = -1;
				String resultVarName = getUniqueIdentifierName( getWorkingCompilationUnit(), mi, INT );
				// For example "int location = -1;". The variable stays -1 when the receiver is
				// empty, because the search inside the if is skipped.
				String line = NLS.bind( FIX1, resultVarName );
				ASTNode resultVariableDeclaration = rewriter.createStringPlaceholder( line, ASTNode.VARIABLE_DECLARATION_STATEMENT );
				insertNode( mi, rewriter, resultVariableDeclaration );
				
				// - if ( str.length() != 0 ) {
				String argument = mi.getExpression().toString();
				line = NLS.bind( FIX2, argument );
				ASTNode ifStatement = rewriter.createStringPlaceholder( line, ASTNode.IF_STATEMENT );
				// Every insertNode call inserts before the same enclosing statement. Each new node
				// follows the earlier ones, so the call order is the output order, and reordering
				// would break the brace pairing.
				insertNode( mi, rewriter, ifStatement );				

				// Fix:
				//   final RuleBasedCollator ruleBasedCollator = (RuleBasedCollator)RuleBasedCollator.getInstance();
				//   ruleBasedCollator.setStrength( RuleBasedCollator.PRIMARY );
				String varName = getUniqueIdentifierName( getWorkingCompilationUnit(), mi, RULE_BASED_COLLATOR );				
				line = NLS.bind( FIX3, varName );
				ASTNode collatorNode = rewriter.createStringPlaceholder( line, ASTNode.VARIABLE_DECLARATION_STATEMENT );
				insertNode( mi, rewriter, collatorNode );
				
				line = NLS.bind( FIX4, varName );
				ASTNode setStrengthNode = rewriter.createStringPlaceholder( line, ASTNode.METHOD_INVOCATION );
				insertNode( mi, rewriter, setStrengthNode );

				String varName2 = getUniqueIdentifierName( getWorkingCompilationUnit(), mi, STRING_SEARCH );								
				// The first argument is the search pattern, wrapped in String.valueOf in FIX5.
				String arg1 = mi.arguments().get( 0 ).toString();		
				// With "ss", "\"a\"", "s" and "rbc" this gives: final StringSearch ss = new
				// StringSearch(String.valueOf( "a" ), new StringCharacterIterator( s ), rbc );
				line = NLS.bind( FIX5, new Object[] {varName2, arg1, argument, varName } );
				ASTNode searchNode = rewriter.createStringPlaceholder( line, ASTNode.VARIABLE_DECLARATION_STATEMENT );
				insertNode( mi, rewriter, searchNode );
				
				// In the two-argument form the start index goes to setIndex and the match comes
				// from next(). Otherwise the match comes from first().
				if ( mi.arguments().size() == 2 ) {
					 String arg3 = mi.arguments().get( 1 ).toString();		
					 line = NLS.bind( FIX6, varName2, arg3 );
					 ASTNode setIndexNode = rewriter.createStringPlaceholder( line, ASTNode.METHOD_INVOCATION );
					 insertNode( mi, rewriter, setIndexNode );

					 line = NLS.bind( FIX8, varName2 );
				} else {
				     line = NLS.bind( FIX7, varName2 );
				}
						// For example "\tlocation = ss.first();\n}". This also closes the if
						// opened by FIX2.
						line = NLS.bind( FIX9, resultVarName, line );
				// The placeholder text is emitted as given, so the closing brace goes with it.
				ASTNode assignment = rewriter.createStringPlaceholder( line, ASTNode.ASSIGNMENT );
				insertNode( mi, rewriter, assignment );								
								
				ASTNode firstNode = rewriter.createStringPlaceholder( resultVarName, ASTNode.SIMPLE_NAME );				
				// The original call becomes the result variable, which holds the match position or
				// -1.
				rewriter.replace( mi, firstNode, null );
									
				MultiTextEdit edits = new MultiTextEdit();
				edits.addChild( rewriter.rewriteAST( docToChange, null ) );
				
				return( edits );
		}
		
		return null;
	}
	
	/**
	 * Obtain the first enclosing AST Node representing a class.
	 * @param node
	 * @return the ASTNode 
	 */
	private ASTNode getEnclosingClass( ASTNode node ) {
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
	 * Will place the node right before the statement that has the indexOf() call.
	 */
	private void insertNode( MethodInvocation mi,
							 ASTRewrite rewriter, 
							 ASTNode astNode ) {
		
		Block block = getBlock( mi );

		if ( block != null ) {
			// A labeled statement keeps its label: the node goes before it
			ASTNode node = getNodeBetween( mi, block, ASTNode.LABELED_STATEMENT );
			ListRewrite listRewrite = rewriter.getListRewrite( block, Block.STATEMENTS_PROPERTY );

			if ( node != null ) {
				processInsertWithLabel( rewriter, listRewrite, block, (LabeledStatement)node, astNode );
			} else {
				Statement ref = getFirstEnclosingStatement( mi );			   
				listRewrite.insertBefore( astNode, ref, null);					
			}
		}
	}		
}
