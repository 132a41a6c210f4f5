/*
 * Exposes localized strings for a quick-fix input page; Eclipse NLS fills the two public fields
 * when the class loads.
 */
package com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * This initializer runs before the static block below, so the bundle name is ready when the
	 * static block calls initializeMessages.
	 */
	private static final String BUNDLE_NAME = 
	CodeReviewGlobalizationQuickFixPlugin.getDefault().getBundle().getSymbolicName() + ".messages"; //$NON-NLS-1$
	
	public static String CharSet_InputPage_Title_QuickFix;
	
	public static String CharSet_InputPage_Label_QuickFix;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
