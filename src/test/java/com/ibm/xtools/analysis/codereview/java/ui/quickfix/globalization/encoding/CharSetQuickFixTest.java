/*
 * Tests the charset quick fixes, which show a dialog to ask for a charset before they edit
 * anything, and the charset wizard page. Because the run blocks while that dialog is open, answer
 * must be called before fix: it queues a timer task on the SWT display that later picks a charset
 * in the dialog's combo and presses one of its buttons. Depending on the fix, the chosen name is
 * passed as a string argument, or an encoder or decoder from Charset.forName is used, declared in
 * a final local before the statement or written inline where there is no statement to put it
 * before. The last test loads CharSetWizard through the framework to check when the page is
 * complete.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding;

import static com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.HostExample.fix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rsaz.analysis.host.Launcher;
import com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.CharSetWizard;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * Jobs 1, 5 to 9, 17 and 18: the charset quick fixes, their dialog and the wizard page
 */
class CharSetQuickFixTest {

	/**
	 * One method holding every call that the charset fixes flag: the MIME subject setter, both
	 * stream constructors, new String(bytes) and getBytes().
	 */
	private static final String SOURCE = """
			package demo;

			import java.io.*;

			class A {
				byte[] f(javax.mail.internet.MimeMessage message, String subject, InputStream in, OutputStream out, byte[] bytes, String s) throws Exception {
					message.setSubject(subject);
					Reader reader = new InputStreamReader(in);
					Writer writer = new OutputStreamWriter(out);
					String t = new String(bytes);
					return s.getBytes();
				}
			}
			"""; //$NON-NLS-1$

	/**
	 * Calls outside a block of their own: in a field, an unbraced body and a labeled statement
	 */
	private static final String PLACES = """
			class A {
				String field = new String(new byte[0]);
				byte[] f(String s, byte[] bytes, boolean c) {
					String t = null;
					if (c) t = new String(bytes);
					byte[] u;
					encode: u = s.getBytes();
					return u;
				}
			}
			"""; //$NON-NLS-1$

	/**
	 * The label of the last dialog answered
	 */
	private static String label;

	/**
	 * Answers the next dialog on the display: chooses the charset, none when null, and presses the button
	 */
	private static void answer(final String charset, final int buttonId) {
		// The timer task runs on the display's thread during the dialog's event loop, which is
		// what lets it reach the dialog while fix is still waiting.
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				// While no shell is open yet the task queues itself again for another 100 ms, so
				// it keeps polling until the dialog appears.
				if (shells.length == 0) {
					display.timerExec(100, this);
					return;
				}
				// The text of the first Label in the dialog is kept so a test can check what the
				// dialog asked.
				label = CharSetWizard.find(shells[0], Label.class, null).getText();
				Combo combo = CharSetWizard.find(shells[0], Combo.class, null);
				if (charset != null) {
					// Combo.indexOf gives -1 for a name not in the list, and SWT ignores select
					// with an out-of-range index, so an unknown charset leaves nothing chosen.
					combo.select(combo.indexOf(charset));
					// Selecting an item from code fires no Selection event in SWT, so the event is
					// sent by hand to make the dialog record the choice.
					combo.notifyListeners(SWT.Selection, new Event());
				}
				// JFace dialogs store each button's ID as its data, and the int buttonId is boxed
				// to an Integer, so this finds the button with that ID; for example OK_ID finds
				// the OK button.
				CharSetWizard.find(shells[0], Button.class, buttonId).notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/**
	 * Queues an answer of UTF-8 and OK, then runs the fix on SOURCE; a queued task answers only
	 * one dialog, so every run needs its own call.
	 */
	private static String fixWith(Path folder, String quickFix, String flaggedCode) throws Exception {
		answer("UTF-8", IDialogConstants.OK_ID); //$NON-NLS-1$
		return fix(folder, SOURCE, quickFix, flaggedCode);
	}

	@Test
	void mimeSetterGetsTheChosenCharset(@TempDir Path folder) throws Exception {
		String fixed = fixWith(folder, "MimeMessageSubjectQuickFix", "message.setSubject(subject)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("message.setSubject(subject, \"UTF-8\");")); //$NON-NLS-1$
		assertEquals("Character set:", label); //$NON-NLS-1$
	}

	@Test
	void inputStreamReaderGetsTheChosenCharset(@TempDir Path folder) throws Exception {
		String fixed = fixWith(folder, "InputStreamReaderQuickFix", "new InputStreamReader(in)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("new InputStreamReader(in, \"UTF-8\");")); //$NON-NLS-1$
	}

	@Test
	void outputStreamWriterGetsAnEncoder(@TempDir Path folder) throws Exception {
		String fixed = fixWith(folder, "OutputStreamReaderQuickFix", "new OutputStreamWriter(out)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("new OutputStreamWriter(out, Charset.forName( \"UTF-8\" ).newEncoder());")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.nio.charset.Charset;")); //$NON-NLS-1$
	}

	@Test
	void getBytesGetsTheCharsetOrAnEncoder(@TempDir Path folder) throws Exception {
		String fixed = fixWith(folder, "StringGetBytesQuickFix1", "s.getBytes()"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("return s.getBytes(\"UTF-8\");")); //$NON-NLS-1$
		fixed = fixWith(folder, "StringGetBytesQuickFix2", "s.getBytes()"); //$NON-NLS-1$ //$NON-NLS-2$
		// The encoder is declared in a final local on the line before the return, with the same
		// indentation, and getBytes then receives its charset.
		assertTrue(fixed.contains("final CharsetEncoder charsetEncoder= Charset.forName( \"UTF-8\" ).newEncoder();\n\t\treturn s.getBytes( charsetEncoder.charset() );")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.nio.CharBuffer;\nimport java.nio.charset.Charset;\nimport java.nio.charset.CharsetEncoder;")); //$NON-NLS-1$
		answer("UTF-8", IDialogConstants.OK_ID); //$NON-NLS-1$
		fixed = fix(folder, PLACES, "StringGetBytesQuickFix2", "s.getBytes()"); //$NON-NLS-1$ //$NON-NLS-2$
		// In the labeled statement the declaration goes before the label, not between the label
		// and the statement.
		assertTrue(fixed.contains("final CharsetEncoder charsetEncoder= Charset.forName( \"UTF-8\" ).newEncoder();\n\t\tencode: u = s.getBytes( charsetEncoder.charset() );")); //$NON-NLS-1$
	}

	@Test
	void stringOfBytesGetsTheCharsetOrADecoder(@TempDir Path folder) throws Exception {
		String fixed = fixWith(folder, "StringByteConstructorQuickFix2", "new String(bytes)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("String t = new String(bytes, \"UTF-8\");")); //$NON-NLS-1$
		fixed = fixWith(folder, "StringByteConstructorQuickFix1", "new String(bytes)"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(fixed.contains("final CharsetDecoder charsetDecoder = Charset.forName( \"UTF-8\" ).newDecoder();\n\t\tString t = charsetDecoder.charset().decode(ByteBuffer.wrap( bytes ) ).toString();")); //$NON-NLS-1$
		assertTrue(fixed.contains("import java.nio.ByteBuffer;\nimport java.nio.charset.Charset;\nimport java.nio.charset.CharsetDecoder;")); //$NON-NLS-1$
		answer("UTF-8", IDialogConstants.OK_ID); //$NON-NLS-1$
		fixed = fix(folder, PLACES, "StringByteConstructorQuickFix1", "new String(bytes)"); //$NON-NLS-1$ //$NON-NLS-2$
		// For the unbraced if body the decoder is declared before the whole if statement.
		assertTrue(fixed.contains("final CharsetDecoder charsetDecoder = Charset.forName( \"UTF-8\" ).newDecoder();\n\t\tif (c) t = charsetDecoder.charset()")); //$NON-NLS-1$
		answer("UTF-8", IDialogConstants.OK_ID); //$NON-NLS-1$
		fixed = fix(folder, PLACES, "StringByteConstructorQuickFix1", "new String(new byte[0])"); //$NON-NLS-1$ //$NON-NLS-2$
		// A field initializer has no statement before which a local could go, so the
		// Charset.forName chain is written inline instead.
		assertTrue(fixed.contains("String field = Charset.forName( \"UTF-8\" ).newDecoder().charset().decode(ByteBuffer.wrap( new byte[0] ) ).toString();")); //$NON-NLS-1$
	}

	@Test
	void noCharsetChosenLeavesTheCodeUnchanged(@TempDir Path folder) throws Exception {
		// Cancel is pressed even though UTF-8 is chosen, and the source must stay unchanged; the
		// next answer presses OK with no charset chosen, which must leave it unchanged too.
		answer("UTF-8", IDialogConstants.CANCEL_ID); //$NON-NLS-1$
		assertEquals(SOURCE, fix(folder, SOURCE, "encoding.CharSetQuickFix", "message.setSubject(subject)")); //$NON-NLS-1$ //$NON-NLS-2$
		answer(null, IDialogConstants.OK_ID);
		assertEquals(SOURCE, fix(folder, SOURCE, "InputStreamReaderQuickFix", "new InputStreamReader(in)")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void wizardPageCompletesOnceACharsetIsChosen() throws Exception {
		// A run without arguments starts the host, then only says how to use it
		Launcher.run(new String[0], new PrintStream(PrintStream.nullOutputStream()));
		// Installs the compiled test classes by reference as a bundle, so CharSetWizard and its
		// page are loaded inside the framework that the first run started, and show is then called
		// through reflection.
		Bundle tests = EclipseStarter.getSystemBundleContext()
				.installBundle("reference:" + Paths.get("target/test-classes").toUri()); //$NON-NLS-1$ //$NON-NLS-2$
		// The result reads as the page's title, then false because the page is incomplete before a
		// choice, then true after UTF-8 is chosen, then the charset the page returns.
		assertEquals("Character Set false true UTF-8", tests.loadClass(CharSetWizard.class.getName()) //$NON-NLS-1$
				.getMethod("show", String.class).invoke(null, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
