/*
 * Rewrites a flagged toString or String.valueOf call so the value is formatted through a
 * DateFormat or NumberFormat instance, and makes sure the format class is imported. A caller sets
 * the target class, the import and the primitive type through the setters before calling
 * fixCodeReviewResult, which reads them. The invocation and its argument text are per-call state
 * that is reset on each entry. All changes are recorded on one ASTRewrite and returned as a
 * MultiTextEdit for the document.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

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
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

public class ToStringQuickFix extends JavaCodeReviewQuickFix {

	/**
	 * Fully qualified names of the format classes, which a caller can pass to setTheImport.
	 */
	public static final String	IMPORT_IBM_ICU_NUMBER_FORMAT	= "com.ibm.icu.text.NumberFormat"; //$NON-NLS-1$
	public static final String	IMPORT_JAVA_TEXT_NUMBER_FORMAT	= "java.text.NumberFormat"; //$NON-NLS-1$
	public static final String	IMPORT_IBM_ICU_DATE_FORMAT		= "com.ibm.icu.text.DateFormat"; //$NON-NLS-1$
	public static final String	IMPORT_JAVA_TEXT_DATE_FORMAT	= "java.text.DateFormat"; //$NON-NLS-1$

	private static final String	DATEFORMAT						= "DateFormat";			//$NON-NLS-1$
	private static final String	NUMBERFORMAT					= "NumberFormat";		//$NON-NLS-1$
	private static final String	DATEINSTANCE					= "getDateInstance()";	//$NON-NLS-1$
	private static final String	NUMBERINSTANCE					= "getNumberInstance()";//$NON-NLS-1$

	private static final String	IMPORT							= "import %imp%;";		//$NON-NLS-1$
	private static final String	IMPORT_TAG						= "%imp%";				//$NON-NLS-1$

	/**
	 * Replacement templates. %1% becomes the format class, %2% its factory call and %3% the
	 * argument source text. FIX2 keeps the surrounding String.valueOf so the expression still
	 * yields a String.
	 */
	private static final String	FIX1							= "%1%.%2%.format( %3% )"; //$NON-NLS-1$
	private static final String	FIX2							= "String.valueOf( %1%.%2%.format( %3% ) )"; //$NON-NLS-1$

	private static final String	TAG_1							= "%1%";				//$NON-NLS-1$
	private static final String	TAG_2							= "%2%";				//$NON-NLS-1$
	private static final String	TAG_3							= "%3%";				//$NON-NLS-1$

	/**
	 * The argument of the String.valueOf 
	 */
	public static final String	BIG_DECIMAL						= "java.math.BigDecimal"; 	//$NON-NLS-1$
	public static final String	BIG_INTEGER						= "java.math.BigInteger";	//$NON-NLS-1$
	public static final String	DATE							= "java.util.Date";			//$NON-NLS-1$
	public static final String	SQL_TIME						= "java.sql.Time";			//$NON-NLS-1$
	public static final String	BYTE							= "java.lang.Byte";			//$NON-NLS-1$
	public static final String	STRING							= "java.lang.String";		//$NON-NLS-1$
	public static final String	DOUBLE							= "java.lang.Double";		//$NON-NLS-1$
	public static final String	INTEGER							= "java.lang.Integer";		//$NON-NLS-1$
	public static final String	FLOAT							= "java.lang.Float";		//$NON-NLS-1$
	public static final String	LONG							= "java.lang.Long";			//$NON-NLS-1$
	public static final String	SHORT							= "java.lang.Short";		//$NON-NLS-1$
	public static final String	TO_STRING						= "toString";				//$NON-NLS-1$
	public static final String	VALUE_OF						= "valueOf";				//$NON-NLS-1$
	public static final String	BYTE_PRIMITIVE					= "byte";					//$NON-NLS-1$
	public static final String	FLOAT_PRIMITIVE					= "float";					//$NON-NLS-1$
	public static final String	DOUBLE_PRIMITIVE				= "double";					//$NON-NLS-1$
	public static final String	INT_PRIMITIVE					= "int";					//$NON-NLS-1$
	public static final String	LONG_PRIMITIVE					= "long";					//$NON-NLS-1$
	public static final String	SHORT_PRIMITIVE					= "short";					//$NON-NLS-1$

	/**
	 * Configuration read by fixCodeReviewResult. theClass selects DateFormat when it equals the
	 * Date or java.sql.Time name, and NumberFormat otherwise. theImport is the import to ensure.
	 * thePrimitive is the type that the single argument of a one-parameter toString must have for
	 * the call to be rewritten.
	 */
	private String				theClass						= null;
	private String				theImport						= null;
	private String				thePrimitive					= null;

	/**
	 * Per-call state, cleared at the start of each fixCodeReviewResult call.
	 */
	private String				argument						= null;
	private MethodInvocation	mi								= null;

	/**
	 * Returns null when the node is not a MethodInvocation, or when a toString overload has no
	 * usable argument. Otherwise it returns the edits, which include an import insertion when no
	 * matching import exists.
	 */
	public TextEdit fixCodeReviewResult( ASTNode theNode, IDocument docToChange ){

		mi = null;
		argument = null;
		if (theNode instanceof MethodInvocation){
			mi		= (MethodInvocation)theNode;
		}

		if ( mi != null ){
			ASTNode enclosingClass = getEnclosingClass( mi );
			final AST ast = enclosingClass.getAST();
			ASTRewrite rewriter = ASTRewrite.create(ast);

			CompilationUnit rootNode = (CompilationUnit)mi.getRoot();

			ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;

			// The import is inserted through a list rewrite on the compilation unit, so it is
			// recorded on the same rewriter as the call replacement and both come out of one
			// rewriteAST.
			ListRewrite lr = rewriter.getListRewrite(rootNode, descriptor);

			List<?> imports =rootNode.imports();
			boolean 	addImport = true;

			// First check to see if the import already exists
			for ( Iterator<?> it = imports.iterator(); it.hasNext(); ){
				ImportDeclaration ip = (ImportDeclaration)it.next();
				// Compares using the default-locale ICU collator rather than String.equals. Only
				// an import whose name equals theImport suppresses the insertion, so an on-demand
				// import such as java.text.* does not count.
				if ( Collator.getInstance().equals( ip.getName().getFullyQualifiedName(), theImport )){
					addImport = false;
					break;
				}							
			}

			// If it is not found-- add the import
			if ( addImport ){
				// Add the relevant import declaration
				String line = AnalysisCorePlugin.replace( IMPORT, IMPORT_TAG, theImport ); 
				// The placeholder text is inserted verbatim without being parsed. For example,
				// theImport java.text.NumberFormat produces the line import
				// java.text.NumberFormat;.
				ASTNode newImport = rewriter.createStringPlaceholder(line,ASTNode.IMPORT_DECLARATION);
				lr.insertLast(newImport,null);
			} 

			ASTNode replaceNode = null;
			String clazz;
			String method;

			// Only Date and java.sql.Time map to the date formatter. Every other class, such as
			// java.lang.Double, gets the number formatter.
			if (  Collator.getInstance().equals(  theClass, DATE ) || Collator.getInstance().equals(  theClass, SQL_TIME )){
				clazz = DATEFORMAT;
				method = DATEINSTANCE;
			} else {
				clazz = NUMBERFORMAT;
				method = NUMBERINSTANCE;
			}

			if ( Collator.getInstance().equals( TO_STRING, mi.getName().getIdentifier() ) ){
				IMethodBinding methodBinding = mi.resolveMethodBinding();
				// If the binding cannot be resolved, the call is left unchanged.
				if ( methodBinding != null ){
					// A zero-parameter toString formats its receiver. For example, d.toString()
					// with theClass java.lang.Double becomes
					// NumberFormat.getNumberInstance().format( d ).
					if ( methodBinding.getParameterTypes().length == 0 ){
						// Without a receiver, toString() is called on this
						argument  = mi.getExpression() != null ? mi.getExpression().toString() : "this"; //$NON-NLS-1$
					} 
					// A one-parameter toString, such as Integer.toString( n ) with thePrimitive
					// int, is rewritten only when the resolved type name of the argument equals
					// thePrimitive. The argument text n then fills %3%.
					if ((  thePrimitive != null ) && ( methodBinding.getParameterTypes().length == 1 )){
						Expression expression = (Expression)mi.arguments().get(0);
						ITypeBinding typeBinding =  expression.resolveTypeBinding();
						if ( typeBinding != null ){
							if ( Collator.getInstance().equals( typeBinding.getQualifiedName(), thePrimitive ) ){
								argument =  expression.toString();
							}
						}						
					}
					if ( argument == null ){
						// Another overload, such as toString( int, int ), has no format to go to
						return null;
					}
					String line = AnalysisCorePlugin.replace(FIX1, TAG_1, clazz );
					line = AnalysisCorePlugin.replace(line, TAG_2, method );
					line = AnalysisCorePlugin.replace(line, TAG_3, argument );
					// The placeholder replaces the whole invocation, receiver included, with the
					// filled template.
					replaceNode =  rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION );
					rewriter.replace(mi, replaceNode, null);		
				}
			} else if ( Collator.getInstance().equals( VALUE_OF, mi.getName().getIdentifier() ) ){
				
				// Handles cases where something like String.valueOf( Float f) is the call
				
				argument  = mi.arguments().get(0).toString();
				// Only the first argument is used. For example, String.valueOf( date ) with
				// theClass java.util.Date becomes String.valueOf(
				// DateFormat.getDateInstance().format( date ) ).
				String line = AnalysisCorePlugin.replace(FIX2, TAG_1, clazz );
				line = AnalysisCorePlugin.replace(line, TAG_2, method );
				line = AnalysisCorePlugin.replace(line, TAG_3, argument );
				replaceNode =  rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION );
				rewriter.replace(mi, replaceNode, null);		
			}

			// rewriteAST turns the recorded import and replacement changes into text edits against
			// docToChange, which are then grouped under one MultiTextEdit.
			TextEdit edits = new MultiTextEdit();
			edits.addChild(rewriter.rewriteAST(docToChange,null));
			return edits;
		}
		return null;
	}

	/**
	 * Walks up the parent chain from the node to the nearest type declaration or anonymous class
	 * body, and returns null if there is none. Its AST is used to create the rewriter.
	 */
	private ASTNode getEnclosingClass( ASTNode node ) {
		ASTNode currentNode = node;
		while( currentNode != null ) {
			if( currentNode instanceof AbstractTypeDeclaration || currentNode.getNodeType() == ASTNode.ANONYMOUS_CLASS_DECLARATION ) 
				break;
			currentNode = currentNode.getParent();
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

	public String getThePrimitive() {
		return thePrimitive;
	}

	public void setThePrimitive(String thePrimitive) {
		this.thePrimitive = thePrimitive;
	}

}
