/*
 * Base class for globalization quick fixes: subclasses turn a flagged AST node into a TextEdit,
 * and these helpers pick a new variable name that will not clash. getUniqueIdentifierName asks JDT
 * NamingConventions for a local-variable name for a qualified type and excludes the names that
 * getVarFromCurrentScope collects. That collection walks up from the node's parent through blocks
 * and for statements to the enclosing method's parameters, then adds the fields of the nearest
 * enclosing type.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.translation.util;

import com.ibm.rsaz.analysis.codereview.java.ui.quickfix.JavaCodeReviewQuickFix;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.NamingConventions;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public abstract class GlobalizationQuickFix extends JavaCodeReviewQuickFix {

	public abstract TextEdit fixCodeReviewResult(ASTNode node, IDocument doc);

	/**
	 * Checks the node itself first, then each ancestor, and returns null when none matches.
	 */
	public final ASTNode getParent(ASTNode node, int type){
		ASTNode current = node;
		while(current != null){
			if(current.getNodeType() == type) return current;
			current = current.getParent();
		}
		return null;
	}

	public final Block getBlock(ASTNode node){
		node = getParent(node, ASTNode.BLOCK);
		return node != null ? (Block) node : null;
	}

	/**
	 * Takes only the first suggestion; for "java.text.MessageFormat" the package passed is
	 * "java.text".
	 */
	public final String getUniqueIdentifierName(ICompilationUnit cpUnit, ASTNode node, String qName){
		// 0 array dimensions; names already in scope are excluded
		return NamingConventions.suggestLocalVariableNames(cpUnit.getJavaProject(), getPackageName(qName), qName, 
				0, getVarFromCurrentScope(node))[0];
	}

	protected final String[] getVarFromCurrentScope(ASTNode node) {
		List<String> variables = new LinkedList<String>();
		collectVarDeclaration(variables, node.getParent(), node);
		// Only the nearest TypeDeclaration is used, so fields of outer types are not gathered.
		TypeDeclaration decl = getTypeDeclaration(node);
		if(decl != null){
			FieldDeclaration[] fields = decl.getFields();
			for (int i = 0; i < fields.length; i++)
				addVarDecl(variables, fields[i].fragments());
		}
		return variables.toArray(new String[variables.size()]);
	}

	/**
	 * Recurses upward one parent at a time and stops at a method declaration or the root.
	 */
	protected final void collectVarDeclaration(final List<String> variables, ASTNode parent, ASTNode current){
		if(parent == null) return;
		switch(parent.getNodeType()){
		case ASTNode.BLOCK:
			Block block = (Block)parent;
			Iterator<?> iter = block.statements().iterator();
			while(iter.hasNext()){
				ASTNode statement = (ASTNode) iter.next();
				// The visitor descends into nested statements, so it also collects names declared
				// after the current node or in inner scopes.
				statement.accept(new ASTVisitor(){
					public boolean visit(VariableDeclarationFragment node) {
						variables.add(node.getName().getIdentifier());
						return super.visit(node);
					}
				});
			}
			collectVarDeclaration(variables, parent.getParent(), parent);
			break;
		// Collects initializer declarations and stops at the first initializer that is not a
		// declaration.
		case ASTNode.FOR_STATEMENT:
			ForStatement f = (ForStatement) parent;
			iter = f.initializers().iterator();
			while(iter.hasNext()){
				ASTNode node = (ASTNode) iter.next();
				if(node.getNodeType() == ASTNode.VARIABLE_DECLARATION_EXPRESSION){
					addVarDecl(variables, ((VariableDeclarationExpression)node).fragments());
				}else break;
			}
			collectVarDeclaration(variables, parent.getParent(), parent);
			break;
		// Adds the parameters and does not recurse, so class-level names come only from
		// getVarFromCurrentScope's field pass.
		case ASTNode.METHOD_DECLARATION:
			MethodDeclaration m = (MethodDeclaration) parent;
			iter = m.parameters().iterator();
			while(iter.hasNext()){
				SingleVariableDeclaration element = (SingleVariableDeclaration) iter.next();
				variables.add(element.getName().getIdentifier());

			}
			break;
		// Other node kinds declare nothing here and are passed through.
		default:
			collectVarDeclaration(variables, parent.getParent(), parent);
		}
	}

	protected final void addVarDecl(List<String> variables, List<?> fragments){
		Iterator<?> iter = fragments.iterator();
		while(iter.hasNext()){
			VariableDeclarationFragment f = (VariableDeclarationFragment) iter.next();
			variables.add(f.getName().getIdentifier());
		}
	}

	protected final TypeDeclaration getTypeDeclaration(ASTNode node){
		node = getParent(node, ASTNode.TYPE_DECLARATION);
		return node != null ? (TypeDeclaration) node : null;
	}

	/**
	 * "java.util.List" gives "java.util", and a name with no dot gives "".
	 */
	protected final String getPackageName(String typeQualifiedName){
		int index = typeQualifiedName.lastIndexOf('.');
		if(index != -1){
			return typeQualifiedName.substring(0, index);
		}
		return "";
	}
}
