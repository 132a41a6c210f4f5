/*
 * Stand-in for the analyzer's core plug-in class: only the template helper that the quick fixes call.
 */
package com.ibm.rsaz.analysis.core;

public class AnalysisCorePlugin {

	/**
	 * @param template the text holding the tag
	 * @param tag the tag to replace
	 * @param value the value put in place of every occurrence of the tag
	 * @return the template with the value in place of the tag
	 */
	public static String replace(String template, String tag, String value) {
		return template.replace(tag, value);
	}
}
