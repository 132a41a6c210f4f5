package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.encoding;

import com.ibm.xtools.analysis.codereview.java.globalization.ui.quickfix.Messages;

import java.nio.charset.Charset;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal picker over the charset names the running JVM supports. getTheCharSet stays null until the
 * user makes a selection.
 */
public class CharSetDialog extends Dialog {

	private String	theCharSet	= null;
	
	public CharSetDialog(Shell parentShell) {
		super(parentShell);		
	}
	
	/**
	 * Creates the dialog's contents
	 * @param parent the parent composite
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Create the top level container for the dialog
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The two columns put the label and the combo on one row.
		layout.numColumns = 2;		
		container.setLayout(layout);
		
		// Set the dialog base units
		initializeDialogUnits(container);

		// Get the set of available character set keys, and the set itself.  The key field is treated as an array.		
		Set<String> keySet = Charset.availableCharsets().keySet();
		// The combo is filled in array order, so a selection index maps straight back to this
		// array.
		final String []availableCharsets = keySet.toArray(new String[keySet.size()]);
		
		// Create the input label and field
		Label label = new Label(container,SWT.NONE);
		label.setText(Messages.CharSet_InputPage_Label_QuickFix);
		GridData layoutData =  new GridData(GridData.FILL_BOTH);
		label.setLayoutData(layoutData);
	
		//Create the character set field. 
		final Combo combo = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY );
		for ( int i = 0 ; i < availableCharsets.length ; i++ ){
			combo.add( availableCharsets[i] );
		}
		
		// When there is a selection event, remember what was selected
		combo.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent event ){ 
				// The index comes from the combo, whose items are exactly this array in the same
				// order.
				setTheCharSet( availableCharsets[ combo.getSelectionIndex() ] );
			}
		});
		
		applyDialogFont( container );
		// Setup the character set input field
		layoutData = new GridData( GridData.FILL_BOTH );
		combo.setLayoutData(layoutData);
		container.layout(true);
		parent.layout(true);

		return container;
	}
	
	// The selected character set
	public String getTheCharSet() {
		return theCharSet;
	}

	public void setTheCharSet(String theCharSet) {
		this.theCharSet = theCharSet;
	}

}
