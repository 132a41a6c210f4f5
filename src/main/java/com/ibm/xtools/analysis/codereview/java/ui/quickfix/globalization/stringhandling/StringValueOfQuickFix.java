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
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Purpose of the quickfix is to change:
 * 
 * String.valueOf (nnn) --> NumberFormat.getNumberInstance().format( nnn );
 * 
 * and to add the appropriate import.
 */
public class StringValueOfQuickFix extends JavaCodeReviewQuickFix {
	
	
	/**
	 * Import used by the ICU variant of this fix.
	 */
	public static final String IMPORT_IBM_ICU_NUMBER_FORMAT = "com.ibm.icu.text.NumberFormat"; //$NON-NLS-1$
	/**
	 * Import used by the java.text variant of this fix.
	 */
	public static final String IMPORT_JAVA_TEXT_NUMBER_FORMAT = "java.text.NumberFormat"; //$NON-NLS-1$
	
	
	/**
	 * A template for import lines.
	 */
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	
	/**
	 * Placeholder 
	 */
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
	
	
	/**
	 * This is the fix for StringValueOf -- please note the numbering of parameters!
	 */
	private static final String FIX1 = "NumberFormat.getNumberInstance().format( %1% )"; //$NON-NLS-1$
	
	/**
	 * Placeholders 
	 */
	private static final String TAG_1 = "%1%"; //$NON-NLS-1$
	
	/**
	 * Set by subclasses before each call; it chooses both the import checked and the import added.
	 */
	private String theImport = null;
	private MethodInvocation mi = null;

	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode, org.eclipse.jface.text.IDocument)
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
		
		// Cleared so a reused instance does not act on a node from an earlier call.
		mi = null;
		if (theNode instanceof MethodInvocation) {
			mi = (MethodInvocation) theNode;
		}
		
		
		if (mi != null) {
			ASTNode enclosingClass = getEnclosingClass(mi);
			
			AST ast = enclosingClass.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);
			
			
			// For dealing with imports, the approach is as follows:
			//		1. Create list rewrite
			//		2. Do search to see if import already exists
			//		3. If import should be added, use placeholder
			//		4. Insert at the end of all imports
			//
			CompilationUnit rootNode = (CompilationUnit) mi.getRoot();
			ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
			ListRewrite lr = rewriter.getListRewrite(rootNode, descriptor);
			List<?> imports = rootNode.imports();
			
			// add the needed import if it's not already there...
			//
			boolean addImport = true;
			for (Iterator<?> it = imports.iterator(); it.hasNext();) {
				ImportDeclaration ip = (ImportDeclaration) it.next();
				// Existing import of the chosen class means no second import is added.
				if (Collator.getInstance().equals(ip.getName().getFullyQualifiedName(), theImport)) {
					addImport = false;
					break;
				}
			} // end for
			
			if (addImport) {
				// With "java.text.NumberFormat" this gives "import java.text.NumberFormat;".
				String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, theImport);
				ASTNode newImport = rewriter.createStringPlaceholder(line, ASTNode.IMPORT_DECLARATION);
				lr.insertLast(newImport, null);
			}
			
		
			// Produce placeholder for replacing the String.valueOf() 
			//
			String argument = mi.arguments().get(0).toString();
			// Only the first argument is kept, e.g. String.valueOf(x + 1) gives
			// "NumberFormat.getNumberInstance().format( x + 1 )".
			String line = AnalysisCorePlugin.replace(FIX1, TAG_1, argument);
			
			
			// Typed as a method invocation so the text replaces the call node verbatim.
			ASTNode replaceNode = rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION);
			rewriter.replace(mi, replaceNode, null);
			
			TextEdit edits = new MultiTextEdit();
			edits.addChild(rewriter.rewriteAST(docToChange, null)); 
			return edits;
		}
	
		// Null means no edit for anything other than a method invocation.
		return null;
	}

	
	/**
	 * Work backwards until a type declaration or anonymous class declaration node.
	 * 
	 * @param node
	 * @return
	 */
	private ASTNode getEnclosingClass(ASTNode node) {
		ASTNode currentNode = node;
		while (currentNode != null) {
			if ((currentNode instanceof AbstractTypeDeclaration)
				|| (currentNode.getNodeType() == ASTNode.ANONYMOUS_CLASS_DECLARATION)) {
				return currentNode;
			}
			currentNode = currentNode.getParent();
		}
		return currentNode;
	}



	/**
	 * @return the theImport
	 */
	public String getTheImport() {
		return theImport;
	}



	/**
	 * @param theImport the theImport to set
	 */
	public void setTheImport(String theImport) {
		this.theImport = theImport;
	}
	
	
}
