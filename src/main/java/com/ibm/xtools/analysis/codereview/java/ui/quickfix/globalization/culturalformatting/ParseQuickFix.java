package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.culturalformatting;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix.CodeReviewGlobalizationQuickFixPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick Fix to update the code to use NumberFormat object
 * (i.e. parse( null ).method() vs method( null );
 */
public class ParseQuickFix
	extends JavaCodeReviewQuickFix
{

	/**
	 * ICU Import
	 */
	public static final String IMPORT_IBM_ICU_NUMBER_FORMAT = "com.ibm.icu.text.NumberFormat"; //$NON-NLS-1$

	/**
	 * Number Format Java Import
	 */
	public static final String IMPORT_JAVA_TEXT_NUMBER_FORMAT = "java.text.NumberFormat"; //$NON-NLS-1$

	/**
	 * ICU Plugin
	 */
	public static final String ICU_PLUGIN = "com.ibm.icu"; //$NON-NLS-1$

	// Private static final constants
	private static final String IMPORT = "import %imp%;"; //$NON-NLS-1$
	private static final String IMPORT_TAG = "%imp%"; //$NON-NLS-1$
	/**
	 * Filled in by simple name, so the import must also be present. For argument "s" and method
	 * "shortValue()" this gives "NumberFormat.getNumberInstance().parse( s ).shortValue()".
	 */
	private static final String NUMBER_FORMAT = "NumberFormat.getNumberInstance().parse( %number% ).%method%"; //$NON-NLS-1$
	private static final String NUMBER_TAG = "%number%"; //$NON-NLS-1$
	private static final String METHOD_TAG = "%method%"; //$NON-NLS-1$

	// Public final types
	/**
	 * String type
	 */
	public static final String STRING = "java.lang.String"; //$NON-NLS-1$
	/**
	 * Byte type
	 */
	public static final String BYTE = "java.lang.Byte"; //$NON-NLS-1$
	/**
	 * Double type
	 */
	public static final String DOUBLE = "java.lang.Double"; //$NON-NLS-1$
	/**
	 * Integer type
	 */
	public static final String INTEGER = "java.lang.Integer"; //$NON-NLS-1$
	/**
	 * Float type
	 */
	public static final String FLOAT = "java.lang.Float"; //$NON-NLS-1$
	/**
	 * Long type
	 */
	public static final String LONG = "java.lang.Long"; //$NON-NLS-1$
	/**
	 * Short type
	 */
	public static final String SHORT = "java.lang.Short"; //$NON-NLS-1$

	// Primitive types
	/**
	 * Byte type
	 */
	public static final String BYTE_PRIMITIVE = "byte"; //$NON-NLS-1$
	/**
	 * Float type
	 */
	public static final String FLOAT_PRIMITIVE = "float"; //$NON-NLS-1$
	/**
	 * Double type
	 */
	public static final String DOUBLE_PRIMITIVE = "double"; //$NON-NLS-1$
	/**
	 * Integer type
	 */
	public static final String INT_PRIMITIVE = "int"; //$NON-NLS-1$
	/**
	 * Long type
	 */
	public static final String LONG_PRIMITIVE = "long"; //$NON-NLS-1$
	/**
	 * Short type
	 */
	public static final String SHORT_PRIMITIVE = "short"; //$NON-NLS-1$

	/**
	 * Old Parse Methods - Byte
	 */
	public static final String OLD_BYTE_METHOD = "parseByte"; //$NON-NLS-1$
	/**
	 * Old Parse Methods - Double
	 */
	public static final String OLD_DOUBLE_METHOD = "parseDouble"; //$NON-NLS-1$
	/**
	 * Old Parse Methods - Float
	 */
	public static final String OLD_FLOAT_METHOD = "parseFloat"; //$NON-NLS-1$
	/**
	 * Old Parse Methods - Integer
	 */
	public static final String OLD_INT_METHOD = "parseInt"; //$NON-NLS-1$
	/**
	 * Old Parse Methods - Long
	 */
	public static final String OLD_LONG_METHOD = "parseLong"; //$NON-NLS-1$
	/**
	 * Old Parse Methods - Short
	 */
	public static final String OLD_SHORT_METHOD = "parseShort"; //$NON-NLS-1$

	/**
	 * New Parse Methods - Byte
	 */
	public static final String BYTE_VALUE_METHOD = "byteValue()"; //$NON-NLS-1$
	/**
	 * New Parse Methods - Double
	 */
	public static final String DOUBLE_VALUE_METHOD = "doubleValue()"; //$NON-NLS-1$
	/**
	 * New Parse Methods - Float
	 */
	public static final String FLOAT_VALUE_METHOD = "floatValue()"; //$NON-NLS-1$
	/**
	 * New Parse Methods - Integer
	 */
	public static final String INT_VALUE_METHOD = "intValue()"; //$NON-NLS-1$
	/**
	 * New Parse Methods - Long
	 */
	public static final String LONG_VALUE_METHOD = "longValue()"; //$NON-NLS-1$
	/**
	 * New Parse Methods - Short
	 */
	public static final String SHORT_VALUE_METHOD = "shortValue()"; //$NON-NLS-1$

	/**
	 * Subclasses set these before each call to fixCodeReviewResult. The argument is set during the
	 * search for the call to replace, so one instance must not run two fixes at once.
	 */
	private String theClass = null;
	private String theImport = null;
	private String thePrimitive = null;
	private String methodName = null;
	private String theNewMethod = null;
	private String argument = null;

	private String pluginDependency = null;

	/**
	 * @param plugin
	 */
	protected void setPluginDependency(String plugin)
	{
		// While this stays null, the project manifest is never read or changed.
		this.pluginDependency = plugin;
	}

	/**
	 * @return plugin
	 */
	protected String getPluginDependency()
	{
		return this.pluginDependency;
	}

	/**
	 * @see com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix#fixCodeReviewResult(org.eclipse.jdt.core.dom.ASTNode,
	 *      org.eclipse.jface.text.IDocument)
	 */
	public TextEdit fixCodeReviewResult(ASTNode node, IDocument docToChange)
	{
		// Get the method invocation of this node
		ASTNode theNode = node.getParent();
		// The search starts from the parent of the flagged node, since the statement, declaration
		// or assignment around it decides which invocation is taken.
		MethodInvocation mi = getMethodInvocation(theNode);

		// If we had a method invocation
		if (mi != null)
		{
			// Get the AST and ASTRewriter
			ASTNode enclosingClass = getEnclosingClass(mi);
			AST ast = enclosingClass.getAST();
			// The rewriter must be built on the same AST that owns the nodes it edits.
			ASTRewrite rewriter = ASTRewrite.create(ast);

			// Check if we need to import the class
			CompilationUnit rootNode = (CompilationUnit) mi.getRoot();
			ChildListPropertyDescriptor descriptor = CompilationUnit.IMPORTS_PROPERTY;
			ListRewrite lr = rewriter.getListRewrite(rootNode, descriptor);
			List<?> imports = rootNode.imports();
			boolean addImport = true;
			for (Iterator<?> it = imports.iterator(); it.hasNext();)
			{
				ImportDeclaration ip = (ImportDeclaration) it.next();
				// Only a single-type import with exactly this name counts. An on-demand import of
				// the package has a different name, so the import is still added.
				if (Collator.getInstance().equals(ip.getName().getFullyQualifiedName(), theImport))
				{
					addImport = false;
					break;
				}
			}

			// If we didn't have the import, add it
			if (addImport)
			{
				// Add the new import to the list
				String line = AnalysisCorePlugin.replace(IMPORT, IMPORT_TAG, theImport);
				// The placeholder text goes in verbatim as a whole import declaration, after the
				// existing imports.
				ASTNode newImport = rewriter.createStringPlaceholder(line, ASTNode.IMPORT_DECLARATION);
				lr.insertLast(newImport, null);

				// Handle the plugin dependency (if present)
				if (getPluginDependency() != null)
				{
					// The manifest is only looked at when a new import is added. If the import
					// already exists, the manifest is left alone.
					handlePluginDependency(theNode);
				}
			}

			// Get the ASTNode to replace
			ASTNode toReplace = getMethodInvocationParse(mi);

			// Add the new method call
			String line = AnalysisCorePlugin.replace(NUMBER_FORMAT, NUMBER_TAG, argument);
			// The argument was filled in by the search just above, so that search must run before
			// this substitution.
			line = AnalysisCorePlugin.replace(line, METHOD_TAG, theNewMethod);
			ASTNode replaceNode = rewriter.createStringPlaceholder(line, ASTNode.METHOD_INVOCATION);
			rewriter.replace(toReplace, replaceNode, null);

			// Convert our changes into a MultiTextEdit
			TextEdit edits = new MultiTextEdit();
			// The import and the call replacement come back together as one edit tree against the
			// given document.
			edits.addChild(rewriter.rewriteAST(docToChange, null));
			return edits;
		}
		// Null means no invocation was found and nothing is changed.
		return null;
	}

	/**
	 * Handle the plugin dependency for the icu class
	 *
	 * @param theNode
	 */
	private void handlePluginDependency(ASTNode theNode)
	{
		ResourceAnalysisResult result = getCodeReviewResult();
		IResource resource = result.getResource();
		IProject project = resource.getProject();
		// The path is relative to the project root. If the project has no manifest, nothing is
		// done.
		IFile mf = project.getFile("META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (mf.exists())
		{
			// Create a manifest instance and
			// read in the manifest
			InputStream is = null;
			try
			{
				is = mf.getContents();
				// The stream is used up by parsing, so it is closed and opened again below to get
				// the raw bytes.
				Manifest manifest = new Manifest(is);
				is.close();
				Attributes attribs = manifest.getMainAttributes();

				// Add the new require bundle, unless it is one of the required bundles already
				String requiredBundles = attribs.getValue("Require-Bundle"); //$NON-NLS-1$
				// The dependency must appear as a whole entry in the comma list, optionally
				// followed by ";" attributes. For "com.ibm.icu", the value "a.b,
				// com.ibm.icu;resolution:=optional" matches, but "com.ibm.icu.x" does not. (?s)
				// lets .* run across line breaks.
				if (requiredBundles == null || !requiredBundles.matches("(?s)(.*,)?\\s*" + Pattern.quote(getPluginDependency()) + "\\s*([;,].*)?")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					is = mf.getContents();
					byte[] data = new byte[is.available()];
					is.read(data);

					// Read in the required bundles label
					String contents = new String(data, StandardCharsets.UTF_8);
					String requiredBundlesLabel = "Require-Bundle: "; //$NON-NLS-1$
					StringBuilder builder;
					if (requiredBundles == null)
					{
						// No required bundles yet: the header goes after the first line
						int index = contents.indexOf('\n') + 1;
						builder = new StringBuilder(contents.substring(0, index));
						builder.append(requiredBundlesLabel + getPluginDependency() + "\r\n"); //$NON-NLS-1$
						builder.append(contents.substring(index));
					}
					else
					{
						// The new entry goes directly after the label. For example,
						// "Require-Bundle: a.b\r\n" becomes "Require-Bundle: com.ibm.icu,\r\n
						// a.b\r\n".
						int index = contents.indexOf(requiredBundlesLabel) + requiredBundlesLabel.length();
						builder = new StringBuilder(contents.substring(0, index));
						builder.append(getPluginDependency() + ",\r\n"); //$NON-NLS-1$
						// The remainder starts with the preceding space, turning it into a continuation line
						builder.append(contents.substring(index - 1));
					}
					String newMan = builder.toString();

					// Generate the stream pair
					IPath path = mf.getFullPath();
					String strPath = path.toOSString();
					InputStream newStream = new ByteArrayInputStream(newMan.getBytes(StandardCharsets.UTF_8));

					// Handle preview
					if (isInPreviewMode())
					{
						// In preview the file is not written. The new text is paired with the
						// original bytes so the change can be shown side by side.
						AbstractAnalysisQuickFix.StreamPair pair = new AbstractAnalysisQuickFix.StreamPair(strPath,
								newStream, new ByteArrayInputStream(data), path.getFileExtension(), strPath, mf);
						addStreamPairForPreview(pair);
					}
					else
					// Standard file
					{
						// Force is on, and the old contents are kept in local history.
						mf.setContents(newStream, true, true, new NullProgressMonitor());
						newStream.close();
					}
				}
			}
			catch (CoreException | IOException e)
			{
				// The code needs the plug-in all the same: tell the log
				CodeReviewGlobalizationQuickFixPlugin.getDefault().getLog().error(e.getMessage(), e);
			}
			finally
			{
				// Attempt to close the input stream
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					// Do Nothing
				}
			}
		}
	}

	/**
	 * @param node
	 * @return the enclosing class for this node
	 */
	private ASTNode getEnclosingClass(ASTNode node)
	{
		// This walks up to the nearest named type or anonymous class, and returns null if there is
		// none.
		ASTNode currentNode = node;
		while (currentNode != null &&
				!(currentNode instanceof AbstractTypeDeclaration) &&
				currentNode.getNodeType() != ASTNode.ANONYMOUS_CLASS_DECLARATION)
		{
			currentNode = currentNode.getParent();
		}

		return currentNode;
	}

	/**
	 * @param node
	 * @return the method invocation necessary to be the node
	 */
	private MethodInvocation getMethodInvocation(ASTNode node)
	{
		// Convert our parents to the proper variable
		// i.e. if we are a return statement
		if (node instanceof ExpressionStatement)
		{
			// For these statement-like parents, only their top expression counts once parentheses
			// are removed. If it is not an invocation, the result is null without searching
			// further up.
			Expression exp = ASTHelper.removeParenthesis(((ExpressionStatement) node).getExpression());
			return exp != null && exp instanceof MethodInvocation ? (MethodInvocation) exp : null;
		}

		// Return statement
		if (node instanceof ReturnStatement)
		{
			Expression exp = ASTHelper.removeParenthesis(((ReturnStatement) node).getExpression());
			return exp != null && exp instanceof MethodInvocation ? (MethodInvocation) exp : null;
		}

		// Variable declaration fragment
		if (node instanceof VariableDeclarationFragment)
		{
			Expression exp = ASTHelper.removeParenthesis(((VariableDeclarationFragment) node).getInitializer());
			return exp != null && exp instanceof MethodInvocation ? (MethodInvocation) exp : null;
		}

		// Assignment
		if (node instanceof Assignment)
		{
			Expression exp = ASTHelper.removeParenthesis(((Assignment) node).getRightHandSide());
			return exp != null && exp instanceof MethodInvocation ? (MethodInvocation) exp : null;
		}

		// Check all of our parents
		ASTNode currentNode = node;
		// In any other case, the nearest enclosing method invocation is used.
		while (currentNode != null && currentNode.getNodeType() != ASTNode.METHOD_INVOCATION)
		{
			currentNode = currentNode.getParent();
		}

		return currentNode != null ? (MethodInvocation) currentNode : null;
	}

	/**
	 * @param node
	 * @return the method invocation necessary to be replaced
	 */
	@SuppressWarnings("unchecked")
	private ASTNode getMethodInvocationParse(MethodInvocation node)
	{
		// Check the expression list
		List<ASTNode> expList = ASTHelper.getExpressionList(node, true);
		// The first invocation that passes every check wins, and the rest are ignored.
		for (Iterator<ASTNode> it = expList.iterator(); it.hasNext();)
		{
			ASTNode expNode = it.next();
			if (expNode.getNodeType() == ASTNode.METHOD_INVOCATION)
			{
				MethodInvocation expMi = (MethodInvocation) expNode;

				// Check the definition of the method invocation
				IMethodBinding methodBinding = expMi.resolveMethodBinding();
				// The declaring class, the primitive return type and the name must all equal the
				// values set by the subclass. The method must also take exactly one parameter.
				if (methodBinding != null &&
						Collator.getInstance().equals(methodBinding.getDeclaringClass().getQualifiedName(), theClass) &&
						Collator.getInstance().equals(methodBinding.getReturnType().getQualifiedName(), thePrimitive) &&
						Collator.getInstance().equals(expMi.getName().getIdentifier(), methodName) &&
						methodBinding.getParameterTypes().length == 1)
				{
					ITypeBinding typeBinding0 = ((Expression) expMi.arguments().get(0)).resolveTypeBinding();
					// The argument must resolve to java.lang.String.
					if (Collator.getInstance().equals(STRING, typeBinding0.getQualifiedName()) ||
							(methodBinding.getParameterTypes().length == 2 && Collator.getInstance().equals(
									typeBinding0.getQualifiedName(), STRING)))
					{
						// 1 argument
						if (expMi.arguments().size() == 1)
						{
							// The source text of the argument is copied as-is into the template.
							argument = expMi.arguments().get(0).toString();
							return expMi;
						}
						// 2 arguments, check the type
						else
						{
							ITypeBinding typeBinding1 = ((Expression) expMi.arguments().get(1)).resolveTypeBinding();
							if (Collator.getInstance().equals(typeBinding1.getQualifiedName(), INT_PRIMITIVE))
							{
								argument = expMi.arguments().get(0).toString();
								return expMi;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * @return the class
	 */
	public String getTheClass()
	{
		return theClass;
	}

	/**
	 * @param theClass
	 */
	public void setTheClass(String theClass)
	{
		this.theClass = theClass;
	}

	/**
	 * @return the new import to use
	 */
	public String getTheImport()
	{
		return theImport;
	}

	/**
	 * @param theImport
	 */
	public void setTheImport(String theImport)
	{
		this.theImport = theImport;
	}

	/**
	 * @return the method name
	 */
	public String getMethodName()
	{
		return methodName;
	}

	/**
	 * Sets the method name
	 * 
	 * @param methodName
	 */
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	/**
	 * @return the primitive return type
	 */
	public String getThePrimitive()
	{
		return thePrimitive;
	}

	/**
	 * Sets the primitive return type
	 * 
	 * @param thePrimitive
	 */
	public void setThePrimitive(String thePrimitive)
	{
		this.thePrimitive = thePrimitive;
	}

	/**
	 * @return the new method access
	 */
	public String getTheNewMethod()
	{
		return theNewMethod;
	}

	/**
	 * @param theNewMethod
	 */
	public void setTheNewMethod(String theNewMethod)
	{
		this.theNewMethod = theNewMethod;
	}
}
