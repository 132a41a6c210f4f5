/*
 * Stand-in for the analyzer's base class of Java code review quick fixes: the host hands
 * it the compilation unit and the result, then calls fixCodeReviewResult.
 */
package com.ibm.rsaz.analysis.codereview.java.ui.quickfix;

import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public abstract class JavaCodeReviewQuickFix extends AbstractAnalysisQuickFix {

	private ICompilationUnit workingCompilationUnit;

	private ResourceAnalysisResult codeReviewResult;

	/**
	 * @param node the flagged node
	 * @param docToChange the document that holds it
	 * @return the edit that fixes the node, or null
	 */
	public abstract TextEdit fixCodeReviewResult(ASTNode node, IDocument docToChange);

	public ICompilationUnit getWorkingCompilationUnit() {
		return workingCompilationUnit;
	}

	public void setWorkingCompilationUnit(ICompilationUnit workingCompilationUnit) {
		this.workingCompilationUnit = workingCompilationUnit;
	}

	public ResourceAnalysisResult getCodeReviewResult() {
		return codeReviewResult;
	}

	public void setCodeReviewResult(ResourceAnalysisResult codeReviewResult) {
		this.codeReviewResult = codeReviewResult;
	}
}
