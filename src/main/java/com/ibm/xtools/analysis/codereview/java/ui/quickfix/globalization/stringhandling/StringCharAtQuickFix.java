/*
 * Rewrites a flagged `x.charAt(i)` call into a static call `TheClass.theMethod( x, i)` and adds
 * that class's import when the compilation unit lacks it. The class, method and import come from
 * three mutable fields, which must be set through the setters before fixCodeReviewResult runs; the
 * subclasses set them on each call and then delegate here. One ASTRewrite gathers the import and
 * the replacement, and they are returned as a single MultiTextEdit built against the given
 * document.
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
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class StringCharAtQuickFix extends JavaCodeReviewQuickFix
{	
	/**
	 * Import, class and method names that subclasses pass to the setters, giving either
	 * UCharacter.codePointAt or UTF16.charAt.
	 */
	public static final String IMPORT_UCHARACTER = "com.ibm.icu.lang.UCharacter"; //$NON-NLS-1$
	public static final String IMPORT_UTF16 = "com.ibm.icu.text.UTF16"; //$NON-NLS-1$
	public static final String CLASS_UCHARACTER = "UCharacter"; //$NON-NLS-1$
	public static final String CLASS_UTF16 = "UTF16";	 //$NON-NLS-1$
	public static final String METHOD_UCHARACTER_CODEPOINTAT = "codePointAt"; //$NON-NLS-1$
	public static final String METHOD_UTF16_CHARAT = "charAt"; //$NON-NLS-1$
	
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
	
	/**
	 * Replacement template filled tag by tag; with UTF16, charAt, s and 3 it becomes
	 * "UTF16.charAt( s, 3)".
	 */
	private static final String FIX1 = "%1%.%2%( %3%, %4%)";  //$NON-NLS-1$
	private static final String TAG_1 = "%1%"; //$NON-NLS-1$
	private static final String TAG_2 = "%2%"; //$NON-NLS-1$
	private static final String TAG_3 = "%3%"; //$NON-NLS-1$
	private static final String TAG_4 = "%4%"; //$NON-NLS-1$
	
	/**
	 * These fields are null until a setter runs, and fixCodeReviewResult reads all three on every
	 * call.
	 */
	private String theImport = null;
	private String theClass = null;
	private String theMethod = null;
	
	/**
	 * The node is cast to MethodInvocation, so callers must pass one; a null node yields null and
	 * no edit.
	 */
	public TextEdit fixCodeReviewResult(ASTNode theNode, IDocument docToChange) {
				
		final MethodInvocation mi = (MethodInvocation) theNode;
		if (mi != null) {
			ASTNode enclosingClass = getEnclosingClass(mi);
			AST ast = enclosingClass.getAST();
	
			ASTRewrite rewriter = ASTRewrite.create(ast);
			// The root is cast to CompilationUnit, so the invocation must belong to a tree parsed
			// from a compilation unit.
			CompilationUnit rootNode = (CompilationUnit) mi.getRoot();
			ListRewrite lr = rewriter.getListRewrite(rootNode,CompilationUnit.IMPORTS_PROPERTY);
			// Add import if needed
			List imports = rootNode.imports();
			boolean addImport = true;
			ImportDeclaration id;
			for( Iterator it=imports.iterator(); it.hasNext(); ) {
				id = (ImportDeclaration) it.next();
				// The first import whose fully qualified name the default ICU collator calls equal
				// stops the scan. An on-demand import such as com.ibm.icu.lang.* has only the
				// package as its name, so it does not match and the explicit import is still
				// added.
				if (Collator.getInstance().equals(id.getName().getFullyQualifiedName(), theImport)) {
					addImport = false;
					break;
				}
			}
			
			if (addImport) {
				String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, theImport);
				// The import is a string placeholder appended to the import list, so its text is
				// written out exactly as built.
				ASTNode newImport = rewriter.createStringPlaceholder (line, ASTNode.IMPORT_DECLARATION);
				lr.insertLast(newImport, null);
			}
			
			// The receiver becomes the first argument and the index the second; for example,
			// name.charAt(k + 1) yields "name" and "k + 1" as source text.
			String arg1 = mi.getExpression().toString();
			String arg2 = mi.arguments().get(0).toString();
			
			// Replace: str.charAt( i ) 
			// with: TheClass.theMethod( str, i )
			String line1 = AnalysisCorePlugin.replace(FIX1, TAG_1, theClass );
			line1 = AnalysisCorePlugin.replace(line1, TAG_2, theMethod);
			line1 = AnalysisCorePlugin.replace(line1, TAG_3, arg1);
			line1 = AnalysisCorePlugin.replace(line1, TAG_4, arg2);
			ASTNode replaceNode = rewriter.createStringPlaceholder (line1, ASTNode.METHOD_INVOCATION);
			// Only the invocation node is replaced, so the expression around it stays as it was.
			rewriter.replace(mi, replaceNode, null);
			 
			TextEdit edits = new MultiTextEdit();
			// rewriteAST computes the edits against docToChange without applying them; the caller
			// applies the returned edit.
			edits.addChild(rewriter.rewriteAST(docToChange, null));
			
			return edits;
		}
		return null;
	}
	
	/**
	 * Climbs parent links until it reaches an anonymous class body or any type declaration (class,
	 * interface, enum or annotation), and returns null if there is neither.
	 */
	private ASTNode getEnclosingClass(ASTNode node) {

		ASTNode currentNode = node;
		while(currentNode != null && currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION && !(currentNode instanceof AbstractTypeDeclaration)){
			currentNode=currentNode.getParent();
		}
		return currentNode;
	}
	
	public String getTheClass() {
		return theClass;
	}

	public void setTheClass(String theClass) {
		this.theClass = theClass;
	}

	public String getTheImport() {
		return theImport;
	}

	public void setTheImport(String theImport) {
		this.theImport = theImport;
	}

	public String getTheMethod() {
		return theMethod;
	}

	public void setTheMethod(String theMethod) {
		this.theMethod = theMethod;
	}

}
