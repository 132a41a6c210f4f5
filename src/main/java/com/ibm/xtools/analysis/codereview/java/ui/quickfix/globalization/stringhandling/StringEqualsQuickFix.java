/*
 * Rewrites a flagged equals or equalsIgnoreCase call into an ICU collator comparison and adds the
 * com.ibm.icu.text.Collator import unless it is already present. For equalsIgnoreCase it inserts a
 * uniquely named final Collator declaration and a setStrength(SECONDARY) statement before the
 * enclosing statement, then replaces the call with name.equals(a, b). Any other method name yields
 * Collator.getInstance().equals(a, b). The import, the inserted statements and the replacement all
 * go into one ASTRewrite, whose edits are returned as a MultiTextEdit.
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
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class StringEqualsQuickFix extends GlobalizationQuickFix {
  
  public static final String IMPORT_COLLATOR = "com.ibm.icu.text.Collator"; //$NON-NLS-1$ 
  public static final String CLASS_COLLATOR = "Collator";	 //$NON-NLS-1$
  public static final String EQUALSIGNORECASE = "equalsIgnoreCase";	 //$NON-NLS-1$
  
  private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$ 
  private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
  
  /**
   * FIX1 and FIX2 become two statements placed ahead of the call; FIX3 is the case-insensitive
   * replacement and FIX4 the plain one.
   */
  private static final String FIX1 = "final Collator %1% = Collator.getInstance();";  //$NON-NLS-1$ 
  private static final String FIX2 = "%1%.setStrength( Collator.SECONDARY );";  //$NON-NLS-1$ 
  private static final String FIX3 = "%1%.equals( %2%, %3% )"; //$NON-NLS-1$ 
  private static final String FIX4 = "Collator.getInstance().equals( %1%, %2% )"; //$NON-NLS-1$ 
  private static final String TAG_1 = "%1%"; //$NON-NLS-1$ 
  private static final String TAG_2 = "%2%"; //$NON-NLS-1$ 
  private static final String TAG_3 = "%3%"; //$NON-NLS-1$ 
  
  /**
   * Default Constructor
   */
  public StringEqualsQuickFix() {
    super();
  }
	
@Override
public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
	
	// A null node returns null; any other node must be a MethodInvocation, since it is cast
	// without a check.
	final MethodInvocation mi = (MethodInvocation) theNode;
	if (mi != null) {
		ASTNode enclosingClass = getEnclosingClass(mi);
		AST ast = enclosingClass.getAST();

		ASTRewrite rewriter = ASTRewrite.create(ast);
		CompilationUnit rootNode = (CompilationUnit) mi.getRoot();
		ListRewrite lr = rewriter.getListRewrite(rootNode,CompilationUnit.IMPORTS_PROPERTY);
		// Add import if needed
		List imports = rootNode.imports();
		boolean addImport = true;
		ImportDeclaration id;
		for( Iterator it=imports.iterator(); it.hasNext(); ) {
			id = (ImportDeclaration) it.next();
			// Unlike the other fixes, the import name here is fixed, so the check always looks for
			// the Collator import.
			if (Collator.getInstance().equals(id.getName().getFullyQualifiedName(), IMPORT_COLLATOR)) {
				addImport = false;
				break;
			}
		}
		if (addImport) {
			String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, IMPORT_COLLATOR);
			ASTNode newImport = rewriter.createStringPlaceholder (line, ASTNode.IMPORT_DECLARATION);
			lr.insertLast(newImport, null);
		}
		
		String arg1 = mi.getExpression().toString();
		String arg2 = mi.arguments().get(0).toString();
		ASTNode replaceNode = null;
		// Replace: str1.equalsIgnoreCase( str2 ) 
		// with: final Collator c = Collator.getInstance();
		//		  c.setStrength( Collator.SECONDARY );
		//	      c.equals( str1, str2 )
		if (Collator.getInstance().equals(mi.getName().getIdentifier(), EQUALSIGNORECASE)) {
			String varName = getUniqueIdentifierName(super.getWorkingCompilationUnit(), mi, IMPORT_COLLATOR);
			String line = AnalysisCorePlugin.replace(FIX1, TAG_1, varName);
			ASTNode collatorNode = rewriter.createStringPlaceholder (line, ASTNode.VARIABLE_DECLARATION_STATEMENT);
			// Both statements are inserted before the same reference statement, and the list
			// rewrite keeps them in call order, so the declaration comes before setStrength.
			insertCollator(mi, rewriter, collatorNode);
			line = AnalysisCorePlugin.replace(FIX2, TAG_1, varName);
			// Secondary strength makes the collator ignore case differences while still telling
			// accents apart; with the name c the text is "c.setStrength( Collator.SECONDARY );".
			collatorNode = rewriter.createStringPlaceholder (line, ASTNode.METHOD_INVOCATION);
			insertCollator(mi, rewriter, collatorNode);
			line = AnalysisCorePlugin.replace(FIX3, TAG_1, varName);
			line = AnalysisCorePlugin.replace(line, TAG_2, arg1);
			line = AnalysisCorePlugin.replace(line, TAG_3, arg2);
			// Example: a.equalsIgnoreCase(b) becomes "c.equals( a, b )" once the two statements
			// for c are in place.
			replaceNode = rewriter.createStringPlaceholder (line, ASTNode.METHOD_INVOCATION);
		} else {
			// Replace: str1.equals( str2 ) 
		    // with: Collator.getInstance().equals( str1, str2 )
			String line = AnalysisCorePlugin.replace(FIX4, TAG_1, arg1);
			line = AnalysisCorePlugin.replace(line, TAG_2, arg2);
			replaceNode = rewriter.createStringPlaceholder (line, ASTNode.METHOD_INVOCATION);
		}
		rewriter.replace(mi, replaceNode, null);
		
		TextEdit edits = new MultiTextEdit();
		edits.addChild(rewriter.rewriteAST(docToChange, null));	
		return edits;
	}
	return null;
}

	/**
	 * Climbs to the nearest anonymous class body or type declaration, returning null if there is
	 * none; its AST creates the rewriter.
	 */
	private ASTNode getEnclosingClass(ASTNode node) {
	  ASTNode currentNode = node;
	  while (currentNode != null
	      && currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION
	      && !(currentNode instanceof AbstractTypeDeclaration)) {
	    currentNode = currentNode.getParent();
	  }
	  return currentNode;
	}

	/**
	 * Checks beginNode and its ancestors for the wanted type, stopping with null at endNode or the
	 * root.
	 */
	private ASTNode getNodeBetween(ASTNode beginNode, ASTNode endNode,int nodeTypeToFind) {
		ASTNode node = beginNode;
		while (node != null && !node.equals(endNode)) {
			if (node.getNodeType()==nodeTypeToFind) {
				return node;
			}
			node=node.getParent();
		}
		return null;
	}

	/**
	 * Returns the node sitting directly in a Block, or null if a method, anonymous class or type
	 * declaration boundary comes first.
	 */
	private Statement getFirstEnclosingStatement(ASTNode node) {

		ASTNode currentNode = node;
		while(currentNode != null && currentNode.getNodeType() != ASTNode.METHOD_DECLARATION && currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION && currentNode.getNodeType() != ASTNode.TYPE_DECLARATION){
			if(currentNode.getParent() instanceof Block){
				return (Statement) currentNode;
			}
			currentNode=currentNode.getParent();
		}
		return null;
	}

	/**
	 * Placing the node before the statement that holds the label keeps the label attached to its
	 * own statement.
	 */
	private void processInsertWithLabel(ASTRewrite rewriter,ListRewrite listRewrite, Block block, LabeledStatement labeledStatement, ASTNode newNode) {
		listRewrite.insertBefore(newNode, getFirstEnclosingStatement(labeledStatement), null);
	}

	/**
	 * Each call inserts one node, and none is inserted when getBlock returns null.
	 */
	private void insertCollator(MethodInvocation mi, ASTRewrite rewriter, ASTNode collatorNode) {
		Block block = getBlock(mi);

		if (block != null) {
			ASTNode node = getNodeBetween(mi, block,ASTNode.LABELED_STATEMENT);
			ListRewrite listRewrite = rewriter.getListRewrite(block, Block.STATEMENTS_PROPERTY);

			if (node != null) {
				processInsertWithLabel(rewriter, listRewrite, block,(LabeledStatement) node, collatorNode);
			} else {
				Statement ref = getFirstEnclosingStatement(mi);
				listRewrite.insertBefore(collatorNode, ref, null);
			}
		}
	}
}
