package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization;

import com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding.CharSetWizardPage;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A wizard with the charset page, as another program would have it. The tests load it from the
 * test classes installed as a bundle beside the plug-in.
 */
public class CharSetWizard extends Wizard {

	private final CharSetWizardPage page = new CharSetWizardPage();

	public CharSetWizard() {
		addPage(page);
	}

	public boolean performFinish() {
		return true;
	}

	/**
	 * Shows the wizard, chooses the charset in its page and closes it
	 *
	 * @return the page's title, whether the page was complete before and after the choice, and the choice
	 */
	public static String show(String charset) {
		CharSetWizard wizard = new CharSetWizard();
		WizardDialog dialog = new WizardDialog(null, wizard);
		// Not blocking, so open returns at once and this thread can drive the page before closing
		// the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Taken before any choice; the tests expect the page to be incomplete until a charset is
		// picked.
		String before = wizard.page.getTitle() + ' ' + wizard.page.isPageComplete();
		Combo combo = find((Composite) wizard.page.getControl(), Combo.class, null);
		// An unknown charset gives index -1, which SWT's select ignores, leaving the combo
		// unchanged.
		combo.select(combo.indexOf(charset));
		// A programmatic select sends no Selection event, so the page's listeners are notified by
		// hand.
		combo.notifyListeners(SWT.Selection, new Event());
		String after = before + ' ' + wizard.page.isPageComplete() + ' ' + wizard.page.getTheCharSet();
		dialog.close();
		return after;
	}

	/**
	 * @return the first control of the type, and of the data when it is not null, in the composite
	 */
	public static <T extends Control> T find(Composite composite, Class<T> type, Object data) {
		// Depth first: each control is checked, then its own children, before the next sibling.
		// Gives null when nothing matches.
		for (Control control : composite.getChildren()) {
			// Data is compared with equals, so a boxed button id matches the Integer a dialog
			// stores as data.
			if (type.isInstance(control) && (data == null || data.equals(control.getData()))) {
				return type.cast(control);
			}
			if (control instanceof Composite) {
				T found = find((Composite) control, type, data);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
