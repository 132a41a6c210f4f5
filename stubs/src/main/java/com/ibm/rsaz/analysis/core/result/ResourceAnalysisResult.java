/*
 * Stand-in for the analyzer's result of an analysis on a workspace resource.
 */
package com.ibm.rsaz.analysis.core.result;

import org.eclipse.core.resources.IResource;

public class ResourceAnalysisResult {

	private final IResource resource;

	public ResourceAnalysisResult(IResource resource) {
		this.resource = resource;
	}

	/**
	 * @return the resource the result was found in
	 */
	public IResource getResource() {
		return resource;
	}
}
