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
 * There are three cases that must be handled by this
 * class:
 * 
 * 1. If the String methods toLowerCase or toUpperCase are to be replaced 
 *    and there is no parameter, then call the UCharacter 
 *    version of toLowerCase or toUpperCase with the String as the argument.
 * 
 * 2. If the String methods toLowerCase or toUpperCase are to be replaced 
 *    and a Locale parameter is present, then call the UCharacter version 
 *    of toLowerCase or toUpperCase with the Locale and the String as arguments.
 * 
 * 3. If the Character (entity) is to be replaced for toLowerCase or 
 * 	toUpperCase calls, then call the UCharacter version of toLowerCase 
 *  or toUpperCase with the character as the argument.
 */
public class ToLowerOrUpperCaseQuickFix extends JavaCodeReviewQuickFix {
	
	/**
	 * A class name, not an import line; IMPORTLINE turns it into one.
	 */
	public static final String IMPORT = "com.ibm.icu.lang.UCharacter"; //$NON-NLS-1$
	public static final String CLASS_CHARACTER = "java.lang.Character"; //$NON-NLS-1$
	public static final String CLASS_STRING = "java.lang.String"; //$NON-NLS-1$
	public static final String METHOD_TO_LOWER = "toLowerCase"; //$NON-NLS-1$
	public static final String METHOD_TO_UPPER = "toUpperCase"; //$NON-NLS-1$
	
	
	/**
	 * A template for import lines.
	 */
	private static final String IMPORTLINE = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
	
	/**
	 * This is the fix for the Character and String toLowerCase/toUpperCase with one operand -- 
	 * please note the numbering of parameters!
	 */
	private static final String FIX1 = "UCharacter.%1%( %2% )"; //$NON-NLS-1$
	
	/**
	 * This is the fix for String toLowerCase/toUpperCase with a Locale parameter
	 * -- note the numbering of parameters!
	 */
	private static final String FIX2 = "UCharacter.%1%( %2%, %3% )"; //$NON-NLS-1$

	/**
	 * Placeholders where the text will be replaced
	 */
	private static final String TAG_1 = "%1%"; //$NON-NLS-1$
	private static final String TAG_2 = "%2%"; //$NON-NLS-1$
	private static final String TAG_3 = "%3%"; //$NON-NLS-1$
	
	/**
	 * Set by the caller; must match CLASS_CHARACTER or CLASS_STRING, otherwise no replacement is
	 * built and null is returned.
	 */
	private String theClass = null;
	/**
	 * Copied into the replacement, so it should be toLowerCase or toUpperCase.
	 */
	private String methodName = null;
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
				// UCharacter already imported, so no import is added.
				if (Collator.getInstance().equals(ip.getName().getFullyQualifiedName(), IMPORT)) {

					addImport = false;
					break;
				}
			}
			if (addImport) {
				String line = AnalysisCorePlugin.replace(IMPORTLINE, IMPORT_TAG, IMPORT);
				ASTNode newImport = rewriter.createStringPlaceholder(line, ASTNode.IMPORT_DECLARATION);
				lr.insertLast(newImport, null);
			}
			
		
			// Produce placeholder for replacing the currently invoked method
			//
			String argument = null;
			String argument2 = null;
			String line;
			ASTNode replaceNode = null;
			// There are two cases here:
			//		1. Installed class is java.lang.Character
			//		2. Installed class is java.lang.String
			//
			if (Collator.getInstance().equals(theClass, CLASS_CHARACTER)) {
				// Fix 1: One argument -- simple.
				//
				argument = mi.arguments().get(0).toString();
				// methodName "toUpperCase" with argument c gives "UCharacter.toUpperCase( c )".
				line = AnalysisCorePlugin.replace(FIX1, TAG_1, methodName);
				line = AnalysisCorePlugin.replace(line, TAG_2, argument);
				replaceNode = rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION);
				rewriter.replace(mi, replaceNode, null);
				
				
		
			} else if (Collator.getInstance().equals(theClass, CLASS_STRING)) {
				// Fix 2: No parameters -- substitute the String the method is invoked on
				//
				if (mi.arguments().size() == 0) {
					if (mi.getExpression() != null) {
						argument = mi.getExpression().toString();
					}
					// For s.toLowerCase() this gives "UCharacter.toLowerCase( s )"; the receiver
					// becomes the argument.
					line = AnalysisCorePlugin.replace(FIX1, TAG_1, methodName);
					line = AnalysisCorePlugin.replace(line, TAG_2, argument);
					replaceNode = rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION);
				
				// Fix 3: One parameter -- the Locale.  
				//
				} else if (mi.arguments().size() == 1) {
					// The Locale argument goes first and the receiver second, matching FIX2.
					argument = mi.arguments().get(0).toString();
					argument2 = mi.getExpression().toString();
					line = AnalysisCorePlugin.replace(FIX2, TAG_1, methodName);
					line = AnalysisCorePlugin.replace(line, TAG_2, argument);
					// s.toUpperCase(loc) gives "UCharacter.toUpperCase( loc, s )".
					line = AnalysisCorePlugin.replace(line, TAG_3, argument2);
					replaceNode = rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION);
				
				} 
				
			} 
			
			// A String call with two or more arguments, or an unknown class, leaves replaceNode
			// null; no edit is returned and the recorded import change is dropped with it.
			if (replaceNode != null) {
				rewriter.replace(mi, replaceNode, null);
			} else {
				return null;
			}
			
			
			TextEdit edits = new MultiTextEdit();
			edits.addChild(rewriter.rewriteAST(docToChange, null)); 
			return edits;
		}
	
		return null;
	}

	
	/**
	 * Work backwards until a type declaration or anonymous class declaration node.
	 * 
	 * @param node
	 * @return
	 */
	private ASTNode getEnclosingClass(ASTNode node) {
		// Walks up to the nearest type or anonymous class; only its AST is used, which every node
		// in the tree shares.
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
	 * @return the theClass
	 */
	public String getTheClass() {
		return theClass;
	}


	/**
	 * @param theClass the theClass to set
	 */
	public void setTheClass(String theClass) {
		this.theClass = theClass;
	}


	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}


	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	
	
}
