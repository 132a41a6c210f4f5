/*
 * Rewrites a flagged node so that it uses the ICU StringTokenizer instead of the java.util one.
 * fixCodeReviewResult first sorts the node into exactly one of the fields st, cic or vd, and
 * returns null if none fits. It then rewrites the compilation unit's imports and replaces the
 * matching type or constructor call with the simple name StringTokenizer. The resulting edit
 * resolves through the ICU import. All changes are recorded on one ASTRewrite and returned
 * together as a single MultiTextEdit. getEnclosingClass supplies the AST that new nodes are
 * created in.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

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
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Purpose of this quickfix is to replace 
 * StringTokenizer with com.ibm.icu.util.StringTokenizer
 */
public class StringTokenizerQuickFix extends JavaCodeReviewQuickFix {
	/**
	 * Fully qualified names compared against each import declaration's name and against the text
	 * of flagged types.
	 */
	public static final String IMPORT_IBM_STRINGTOKENIZER = "com.ibm.icu.util.StringTokenizer"; //$NON-NLS-1$
	public static final String IMPORT_JAVA_STRINGTOKENIZER = "java.util.StringTokenizer"; //$NON-NLS-1$
	
	/**
	 * StringTokenizer -- common among both packages
	 */
	public static final String STRINGTOKENIZER = "StringTokenizer"; //$NON-NLS-1$
	/**
	 * A template for import lines.
	 */
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	
	/**
	 * Token in IMPORT that AnalysisCorePlugin.replace swaps for the class name to build the import
	 * line.
	 */
	private static final String IMPORT_TAG = "%imp%";   //$NON-NLS-1$

	
	/**
	 * Only one of these three fields is set per call, chosen by the node's kind.
	 */
	private SimpleType st = null;
	private ClassInstanceCreation cic = null;
	private VariableDeclaration vd = null;


	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode, org.eclipse.jface.text.IDocument)
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		
		// Reset on every call so that a node from an earlier call on this instance cannot steer
		// the current fix.
		st = null;
		cic = null;
		vd = null;
		if (theNode instanceof SimpleType) {
			st = (SimpleType) theNode;
			
			
		} else if (theNode instanceof ClassInstanceCreation) {
			cic = (ClassInstanceCreation) theNode;
			
		} else if (theNode instanceof SimpleName) {
			ASTNode parentOfSn = theNode.getParent();
			// Only a name that is the variable being declared qualifies; any other SimpleName
			// leaves vd null and the method returns null.
			if ((parentOfSn instanceof VariableDeclarationFragment) || (parentOfSn instanceof SingleVariableDeclaration)) {
				vd = (VariableDeclaration) parentOfSn;
			}
			
		}
		// Null means the node is not a kind this fix handles, so no edit is offered.
		if ((st == null) && (cic == null) && (vd == null)) {
			return null;
		}
		
		
		ASTNode enclosingClass = null;
		CompilationUnit rootNode = null;
		if (st != null) {
			enclosingClass = getEnclosingClass(st);
			// The cast assumes the flagged node was parsed from a whole compilation unit.
			rootNode = (CompilationUnit) st.getRoot();
			
		} else if (cic != null) {
			enclosingClass = getEnclosingClass(cic);
			rootNode = (CompilationUnit) cic.getRoot();
			
		} else if (vd != null) {
			enclosingClass = getEnclosingClass(vd);
			rootNode = (CompilationUnit) vd.getRoot();
			
		}


		
		AST ast = enclosingClass.getAST();
		// The rewrite must be built on the AST that owns the nodes it will replace, which is the
		// one the enclosing class shares.
		ASTRewrite rewriter = ASTRewrite.create(ast);
		
		
		ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
		// Import changes go through a list rewrite, while the loop below reads the original,
		// unchanged imports list.
		ListRewrite lr = rewriter.getListRewrite(rootNode, descriptor);
		List<?> imports = rootNode.imports();
		
		// add the needed import if it's not already there...
		//
		boolean replaced = false;
		// Stops at the first import naming either class, so at most one import is touched.
		for (Iterator<?> it = imports.iterator(); it.hasNext();) {
			ImportDeclaration ip = (ImportDeclaration) it.next();
			
			// Names are compared with the default locale's Collator rather than String.equals.
			if (Collator.getInstance().equals(ip.getName().getFullyQualifiedName(), IMPORT_IBM_STRINGTOKENIZER)) {
				
				// Found the icu one -- leave things be!
				//
				replaced = true;
				break;
				
			} else if (Collator.getInstance().equals(ip.getName().getFullyQualifiedName(), IMPORT_JAVA_STRINGTOKENIZER)) {
				
				// Found the java version -- attempt replacement w/ icu one
				//
				String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, IMPORT_IBM_STRINGTOKENIZER);
				// The placeholder's text is emitted as given, so the whole import line is built as
				// a string.
				ASTNode newImport = rewriter.createStringPlaceholder(line, ASTNode.IMPORT_DECLARATION);
				lr.replace(ip, newImport, null);
				replaced = true;
				break;
				
			} 
					
		} // END for (Iterator<?> it = imports.iterator(); it.hasNext();)
				
		// Neither import is present, so the ICU import is appended after all existing imports.
		if (!replaced) {
			String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, IMPORT_IBM_STRINGTOKENIZER);
			ASTNode newImport = rewriter.createStringPlaceholder(line, ASTNode.IMPORT_DECLARATION);
			lr.insertLast(newImport, null);
		}
		
		
		if (st != null) {
			// Fix the SimpleType
			//
			if (Collator.getInstance().equals(st.toString(), IMPORT_JAVA_STRINGTOKENIZER)) {
				SimpleName newType = ast.newSimpleName(STRINGTOKENIZER);
				SimpleType newSimpleType = ast.newSimpleType(newType);
				rewriter.replace(st, newSimpleType, null);
				
			}
			
			
			
			
			
		} else if (cic != null) {
			// Fix the ClassInstanceCreation
			//
			ClassInstanceCreation newCic = ast.newClassInstanceCreation();
			// The new creation gets a simple StringTokenizer type, and each argument is moved over
			// as a copy target so that its original source text is kept.
			List<?> args = cic.arguments(); 
			SimpleName newType = ast.newSimpleName(STRINGTOKENIZER);
			newCic.setType(ast.newSimpleType(newType));
			for (Iterator<?> argIt = args.iterator(); argIt.hasNext();) {
				ASTNode node = rewriter.createCopyTarget((ASTNode) argIt.next());
				newCic.arguments().add(node);
			}
			rewriter.replace(cic, newCic, null);
			
			
			
		} else if (vd != null) {
			// Fix the VariableDeclaration
			//
			// first -- did the simple name appear in SingleVariableDeclaration or VariableDeclarationFragment?
			//
			if (vd instanceof SingleVariableDeclaration) {
				SingleVariableDeclaration svd = (SingleVariableDeclaration) vd;
				// Covers declarations that hold their own type, such as method parameters.
				Type theType = svd.getType();
				if (Collator.getInstance().equals(theType.toString(), IMPORT_JAVA_STRINGTOKENIZER)) {
					SimpleName newType = ast.newSimpleName(STRINGTOKENIZER);
					SimpleType newSimpleType = ast.newSimpleType(newType);
					rewriter.replace(theType, newSimpleType, null);
				}
			} else if (vd instanceof VariableDeclarationFragment) {
				// Next -- did the simple name appear in VariableDeclarationStatement, FieldDeclaration or VariableDeclarationExpression?
				//
				VariableDeclarationFragment vdf = (VariableDeclarationFragment) vd;
				// A fragment's type lives on its parent, and that type is shared by every fragment
				// there: in "StringTokenizer a, b" both variables change.
				ASTNode parentOfVdf = vdf.getParent();
				Type theType = null;
				if (parentOfVdf instanceof VariableDeclarationStatement) {
					VariableDeclarationStatement vds = (VariableDeclarationStatement) parentOfVdf;
					theType = vds.getType();
					
				} else if (parentOfVdf instanceof FieldDeclaration) {
					FieldDeclaration fd = (FieldDeclaration) parentOfVdf;
					theType = fd.getType();
					
				} else if (parentOfVdf instanceof VariableDeclarationExpression) {
					VariableDeclarationExpression vde = (VariableDeclarationExpression) parentOfVdf;
					theType = vde.getType();
					
				}
				
				// Any other parent gives no type, so no edit is returned and the import change
				// recorded above is discarded.
				if (theType == null) {
					return null;
				}
				// Unlike the other branches, the type here is replaced without checking its text.
				SimpleName newType = ast.newSimpleName(STRINGTOKENIZER);
				SimpleType newSimpleType = ast.newSimpleType(newType);
				rewriter.replace(theType, newSimpleType, null);
				
			} // END else if (vd instanceof VariableDeclarationFragment)
			
			
			
		} // END else if (vd != null)
		
		TextEdit edits = new MultiTextEdit();
		// rewriteAST turns the recorded import and node changes into text edits against the
		// document.
		edits.addChild(rewriter.rewriteAST(docToChange, null));
		return edits;
	}

	
	/**
	 * Work backwards until a type declaration or anonymous class declaration node.
	 * 
	 * @param node
	 * @return
	 */
	private ASTNode getEnclosingClass(ASTNode node) {
		ASTNode currentNode = node;
		// Climbs parent links from the node; it reaches null only if no type or anonymous class
		// encloses the node.
		while (currentNode != null) {
			if ((currentNode instanceof AbstractTypeDeclaration)
				|| (currentNode.getNodeType() == ASTNode.ANONYMOUS_CLASS_DECLARATION)) {
				return currentNode;
			}
			currentNode = currentNode.getParent();
		}
		return currentNode;
	}
	
	
}
