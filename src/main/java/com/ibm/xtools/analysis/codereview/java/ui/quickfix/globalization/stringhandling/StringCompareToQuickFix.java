/*
 * Rewrites a flagged compareTo or compareToIgnoreCase call so that the comparison goes through
 * ICU. When theClass is StringComparator, it declares a final StringComparator under a unique name
 * before the statement holding the call and replaces the call with name.compare(a, b). Otherwise
 * the call becomes Collator.getInstance().compare(a, b). theImport and theClass must be set before
 * fixCodeReviewResult, as the subclasses do, and the import is added only when no import with that
 * name exists. The edits are returned as one MultiTextEdit for the caller to apply.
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

public class StringCompareToQuickFix extends GlobalizationQuickFix
{
	public static final String IMPORT_STRING_COMPARATOR = "com.ibm.icu.text.UTF16.StringComparator"; //$NON-NLS-1$ 
	public static final String IMPORT_COLLATOR = "com.ibm.icu.text.Collator"; //$NON-NLS-1$ 
	public static final String CLASS_COLLATOR = "Collator"; //$NON-NLS-1$ 
	public static final String CLASS_STRING_COMPARATOR = "StringComparator";	 //$NON-NLS-1$ 
	
	/**
	 * The second tag receives the literal true or false from the case choice; with the name cmp
	 * this gives "final StringComparator cmp = new StringComparator(true, true,
	 * StringComparator.FOLD_CASE_DEFAULT);".
	 */
	private static final String FIX1 = "final StringComparator %1% = new StringComparator(true, %2%, StringComparator.FOLD_CASE_DEFAULT);"; //$NON-NLS-1$ 
	/**
	 * FIX2 refers to the declared comparator variable, while FIX3 needs no variable and serves the
	 * Collator case.
	 */
	private static final String FIX2 = "%1%.compare( %2%, %3% )"; //$NON-NLS-1$ 
	private static final String FIX3 = "Collator.getInstance().compare( %1%, %2% )"; //$NON-NLS-1$ 

	private static final String TAG1 = "%1%"; //$NON-NLS-1$ 
	private static final String TAG2 = "%2%"; //$NON-NLS-1$ 
	private static final String TAG3 = "%3%"; //$NON-NLS-1$ 
	
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$ 
	private static final String TRUE = "true"; //$NON-NLS-1$ 
	private static final String FALSE = "false"; //$NON-NLS-1$ 
	private static final String COMPARE_IGNORE = "compareToIgnoreCase"; //$NON-NLS-1$ 
	
	private String theImport = null;
	private String theClass = null;
	/**
	 * Holds the text "true" or "false", rewritten on each StringComparator fix and readable
	 * through the getter.
	 */
	private String equalsIgnoreCase = null;
	
@Override
public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
	
	// A null node returns null with no edit; any other node must be a MethodInvocation.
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
			// The scan stops at the first import the collator calls equal to theImport; an
			// on-demand import carries only its package name and so does not match.
			if (Collator.getInstance().equals(id.getName().getFullyQualifiedName(), theImport)) {
				addImport = false;
				break;
			}
		}
		
		if (addImport) {
			String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, theImport);
			ASTNode newImport = rewriter.createStringPlaceholder (line, ASTNode.IMPORT_DECLARATION);
			lr.insertLast(newImport, null);
		}
		
		String varName = ""; //$NON-NLS-1$
		// Only StringComparator enters this branch; for Collator, varName stays empty and the
		// replacement is taken from line2.
		if (Collator.getInstance().equals(theClass, CLASS_STRING_COMPARATOR)) {
			// Should use 'ignore case'?
			equalsIgnoreCase = (Collator.getInstance().equals(mi.getName().getIdentifier(), COMPARE_IGNORE)) ? TRUE: FALSE;
			// Create the StringComparator
			varName = getUniqueIdentifierName(super.getWorkingCompilationUnit(), mi, IMPORT_STRING_COMPARATOR);
			String line = AnalysisCorePlugin.replace(FIX1, TAG1, varName);
			line = AnalysisCorePlugin.replace(line, TAG2, equalsIgnoreCase);
			ASTNode comparatorNode = rewriter.createStringPlaceholder (line, ASTNode.VARIABLE_DECLARATION_STATEMENT);
			// The declaration goes before the statement enclosing the call, so the variable is in
			// scope where the call is replaced.
			insertComparator(mi, rewriter, comparatorNode);
		}

		String arg1 = mi.getExpression().toString();
		String arg2 = mi.arguments().get(0).toString();
		ASTNode replaceNode = null;
		// Replace 'str1.compareTo(str2)' 
		// with comparator.compare( str1, str2 )
		String line1 = AnalysisCorePlugin.replace(FIX2, TAG1, varName);
		line1 = AnalysisCorePlugin.replace(line1, TAG2, arg1);
		line1 = AnalysisCorePlugin.replace(line1, TAG3, arg2);
		// or with Collator.getInstance().compare( str1, str2 )
		String line2 = AnalysisCorePlugin.replace(FIX3, TAG1, arg1);
		line2 = AnalysisCorePlugin.replace(line2, TAG2, arg2);

		// Example: a.compareTo(b) becomes "cmp.compare( a, b )" with StringComparator, or
		// "Collator.getInstance().compare( a, b )" otherwise.
		replaceNode = (Collator.getInstance().equals(theClass, CLASS_STRING_COMPARATOR)) ? rewriter.createStringPlaceholder (line1, ASTNode.METHOD_INVOCATION)
																						 : rewriter.createStringPlaceholder (line2, ASTNode.METHOD_INVOCATION);
		rewriter.replace(mi, replaceNode, null);	
		TextEdit edits = new MultiTextEdit();
		edits.addChild(rewriter.rewriteAST(docToChange, null));	
		return edits;
	}
	return null;
}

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
	 * Tests beginNode and then each ancestor, returning the first with the wanted node type; it
	 * returns null once endNode or the root is reached, so endNode itself is never returned.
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
	 * Returns the first node whose parent is a Block, which is the statement directly inside that
	 * block. It returns null if a method, anonymous class or type declaration comes first, as for
	 * a call in a field initializer.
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
	 * Starting from the labeled statement makes the insertion land before the label, for example
	 * ahead of "outer: for (...)" rather than between the label and its loop.
	 */
	private void processInsertWithLabel(ASTRewrite rewriter,ListRewrite listRewrite, Block block, LabeledStatement labeledStatement, ASTNode newNode) {
		listRewrite.insertBefore(newNode, getFirstEnclosingStatement(labeledStatement), null);
	}

	/**
	 * Nothing is inserted when getBlock returns null; otherwise the node goes into the statements
	 * of that block.
	 */
	private void insertComparator(MethodInvocation mi, ASTRewrite rewriter, ASTNode comparatorNode) {
		Block block = getBlock(mi);

		if (block != null) {
			// The label search stops at the block, so only a label between the call and the block
			// moves the insertion point.
			ASTNode node = getNodeBetween(mi, block,ASTNode.LABELED_STATEMENT);
			ListRewrite listRewrite = rewriter.getListRewrite(block, Block.STATEMENTS_PROPERTY);

			if (node != null) {
				processInsertWithLabel(rewriter, listRewrite, block,(LabeledStatement) node, comparatorNode);
			} else {
				Statement ref = getFirstEnclosingStatement(mi);
				listRewrite.insertBefore(comparatorNode, ref, null);
			}
		}
	}


	public String getEqualsIgnoreCase() {
		return equalsIgnoreCase;
	}


	public void setEqualsIgnoreCase(String equalsIgnoreCase) {
		this.equalsIgnoreCase = equalsIgnoreCase;
	}
	
	public String getTheImport() {
		return theImport;
	}

	public void setTheImport(String theImport) {
		this.theImport = theImport;
	}

	public String getTheClass() {
		return theClass;
	}

	public void setTheClass(String theClass) {
		this.theClass = theClass;
	}

	
}
