package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rsaz.analysis.host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Runs a quick fix through the host example, on A.java of a project folder of the test's own
 */
public final class HostExample {

	/**
	 * What the last run printed
	 */
	public static String output;

	/**
	 * @return A.java after the run
	 */
	public static String fix(Path folder, String source, String quickFix, String flaggedCode, String... options)
			throws Exception {
		// Overwrites any A.java in the folder, so each call starts again from the given source.
		Path file = folder.resolve("A.java"); //$NON-NLS-1$
		Files.writeString(file, source);
		String[] args = Stream.concat(Stream.of(folder.toString(), "A.java", quickFix, flaggedCode), //$NON-NLS-1$
				Stream.of(options)).toArray(String[]::new);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A nonzero exit code fails the calling test at once.
		assertEquals(0, Launcher.run(args, new PrintStream(bytes, true)));
		// Kept so a test can check what the quick fix printed, such as a preview or the no-change
		// message.
		output = bytes.toString();
		return Files.readString(file);
	}
}
