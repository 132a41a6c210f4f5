package com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix;

public class CopyRight {

	/**
	 * Compile-time constant: readers get its text copied in when compiled.
	 */
	public static final transient String  IBMCopyRight = "\ufffd Copyright Example Vendor 2005, 2017. All rights reserved.";
}
