/*
 * Stand-in for the analyzer's base class of quick fixes: the preview mode and the
 * stream pairs that a quick fix hands over for the preview instead of writing a file.
 */
package com.ibm.rsaz.analysis.core.quickfix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

public abstract class AbstractAnalysisQuickFix {

	private boolean previewMode = false;

	private final List<StreamPair> streamPairs = new ArrayList<StreamPair>();

	public boolean isInPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	public void addStreamPairForPreview(StreamPair pair) {
		streamPairs.add(pair);
	}

	public List<StreamPair> getStreamPairsForPreview() {
		return streamPairs;
	}

	/**
	 * A file's new contents beside its old ones, for the preview
	 */
	public static class StreamPair {

		private final String path;

		private final InputStream newContents;

		public StreamPair(String name, InputStream newContents, InputStream oldContents, String type, String path,
				IFile file) {
			this.path = path;
			this.newContents = newContents;
		}

		public String getPath() {
			return path;
		}

		public InputStream getNewContents() {
			return newContents;
		}
	}
}
