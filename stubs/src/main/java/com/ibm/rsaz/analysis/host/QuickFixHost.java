/*
 * Stand-in for the analyzer as the host of the quick fixes, part of the host example: opens the
 * project folder as a Java project of the workspace, finds the flagged node, hands the quick fix
 * its context, calls fixCodeReviewResult and applies the edit it returns.
 */
package com.ibm.rsaz.analysis.host;

import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix.StreamPair;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;
import org.osgi.framework.Bundle;

public class QuickFixHost {

	private static final String PLUGIN = "com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix"; //$NON-NLS-1$

	public static int run(String[] args, PrintStream out) throws Exception {
		if (args.length < 4) {
			out.println("Usage: <project folder> <java file in it> <quick fix class> \"<flagged code>\" [--preview]"); //$NON-NLS-1$
			return 2;
		}
		File folder = new File(args[0]).getCanonicalFile();
		boolean preview = args.length > 4 && "--preview".equals(args[4]); //$NON-NLS-1$
		boolean hadProjectFiles = new File(folder, ".project").exists(); //$NON-NLS-1$

		// Open the folder as a Java project of the workspace, without building it
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription workspaceDescription = workspace.getDescription();
		workspaceDescription.setAutoBuilding(false);
		workspace.setDescription(workspaceDescription);
		// The Java compliance of the running JRE, as Eclipse sets it for its installed JRE
		Hashtable<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(System.getProperty("java.specification.version"), options); //$NON-NLS-1$
		JavaCore.setOptions(options);
		IProject project = workspace.getRoot().getProject(folder.getName());
		IProjectDescription description = workspace.newProjectDescription(project.getName());
		description.setLocation(new Path(folder.getPath()));
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.create(description, null);
		project.open(null);
		try {
			JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
					JavaCore.newSourceEntry(project.getFullPath()),
					JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null) }, //$NON-NLS-1$ //$NON-NLS-2$
					project.getFullPath(), null);
			return fix(project, args[1], findQuickFix(args[2]), args[3], preview, out);
		} finally {
			project.delete(false, true, null);
			if (!hadProjectFiles) {
				new File(folder, ".project").delete(); //$NON-NLS-1$
				new File(folder, ".classpath").delete(); //$NON-NLS-1$
			}
		}
	}

	private static int fix(IProject project, String fileName, JavaCodeReviewQuickFix quickFix, String flaggedCode,
			boolean preview, PrintStream out) throws Exception {
		IFile file = project.getFile(fileName);
		ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(unit);
		parser.setResolveBindings(true);
		CompilationUnit root = (CompilationUnit) parser.createAST(null);
		String source = unit.getSource();
		int start = source.indexOf(flaggedCode);
		if (start < 0) {
			throw new IllegalArgumentException(flaggedCode + " is not in " + fileName); //$NON-NLS-1$
		}
		ASTNode node = NodeFinder.perform(root, start, flaggedCode.length());
		if (node instanceof Name && node.getParent() instanceof Type) {
			// A flagged type name stands for the type
			node = node.getParent();
		}

		quickFix.setWorkingCompilationUnit(unit);
		quickFix.setCodeReviewResult(new ResourceAnalysisResult(file));
		quickFix.setPreviewMode(preview);
		IDocument document = new Document(source);
		TextEdit edit = quickFix.fixCodeReviewResult(node, document);
		if (edit == null) {
			out.println("The quick fix made no change."); //$NON-NLS-1$
			return 0;
		}
		edit.apply(document);
		if (!preview) {
			file.setContents(new ByteArrayInputStream(document.get().getBytes(file.getCharset())), true, false, null);
		}
		out.println(document.get());
		for (StreamPair pair : quickFix.getStreamPairsForPreview()) {
			out.println("--- " + pair.getPath()); //$NON-NLS-1$
			out.println(new String(pair.getNewContents().readAllBytes()));
		}
		return 0;
	}

	/**
	 * @param name the quick fix class, by its name or the end of it
	 * @return a new instance of the quick fix class of the plug-in
	 */
	private static JavaCodeReviewQuickFix findQuickFix(String name) throws Exception {
		Bundle plugin = Platform.getBundle(PLUGIN);
		Enumeration<URL> entries = plugin.findEntries("/", name.substring(name.lastIndexOf('.') + 1) + ".class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String className = entries.nextElement().getPath().substring(1).replace(".class", "").replace('/', '.'); //$NON-NLS-1$ //$NON-NLS-2$
			if (className.equals(name) || className.endsWith('.' + name)) {
				return (JavaCodeReviewQuickFix) plugin.loadClass(className).getDeclaredConstructor().newInstance();
			}
		}
		throw new ClassNotFoundException(name + " is not a class of " + PLUGIN); //$NON-NLS-1$
	}
}
