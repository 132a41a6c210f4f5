package com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the globalization quick fix plug-in
 */
public class CodeReviewGlobalizationQuickFixPlugin extends Plugin {

	// The shared instance
	private static CodeReviewGlobalizationQuickFixPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only here and cleared in stop, so getDefault gives null before start and after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so no caller gets the instance while it shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static CodeReviewGlobalizationQuickFixPlugin getDefault() {
		return plugin;
	}
}
