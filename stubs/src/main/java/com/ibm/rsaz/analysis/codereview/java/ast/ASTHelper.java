/*
 * Stand-in for the analyzer's AST helper: only the members that the quick fixes call.
 */
package com.ibm.rsaz.analysis.codereview.java.ast;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class ASTHelper {

	/**
	 * @param exp an expression, or null
	 * @return the expression inside any parentheses, or null
	 */
	public static Expression removeParenthesis(Expression exp) {
		while (exp instanceof ParenthesizedExpression) {
			exp = ((ParenthesizedExpression) exp).getExpression();
		}
		return exp;
	}

	/**
	 * @param mi a method invocation
	 * @param includeNode whether the invocation itself is in the list
	 * @return the expressions in the invocation, its call chain and its arguments, outermost first
	 */
	public static List getExpressionList(final MethodInvocation mi, boolean includeNode) {
		final List<ASTNode> list = new ArrayList<ASTNode>();
		if (includeNode) {
			list.add(mi);
		}
		mi.accept(new ASTVisitor() {
			public void preVisit(ASTNode node) {
				if (node != mi && node instanceof Expression) {
					list.add(node);
				}
			}
		});
		return list;
	}
}
