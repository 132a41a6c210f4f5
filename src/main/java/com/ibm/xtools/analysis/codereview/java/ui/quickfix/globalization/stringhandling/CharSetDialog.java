/*
 * Modal picker that lets the user choose one of the JVM's available charsets: a label and a
 * read-only drop-down sit in two columns, and picking an entry stores its name in the dialog,
 * where the quick fixes read it through getTheCharSet after open returns OK.
 */
package com.ibm.xtools.analysis.codereview.java.ui.quickfix.globalization.stringhandling;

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

public class CharSetDialog extends Dialog
{
	/**
	 * Stays null until the user picks an entry, so pressing OK without a choice yields null, which
	 * the callers test before editing anything.
	 */
	private String theCharSet = null ;

	public CharSetDialog( Shell parentShell )
	{
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		initializeDialogUnits(container);


		// Charset.availableCharsets returns a map sorted by canonical name, so the array and the
		// combo built from it share one order.
		final Set<String> keySet = Charset.availableCharsets().keySet();
		final String[] availableCharsets = keySet.toArray( new String[keySet.size()] );
		
		// Charset label
		final Label label = new Label( container, SWT.NONE );
		label.setText( Messages.CharSet_InputPage_Label_QuickFix );
		GridData gd = new GridData( GridData.FILL_BOTH );
		label.setLayoutData( gd );
		//
		final Combo combo = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY );
	
        // Offer every available charset
        for(int i = 0; i < availableCharsets.length; i++)
        {
            combo.add( availableCharsets[i]);
        }
        combo.addSelectionListener( new SelectionAdapter()
        {
        	@Override
            public void widgetSelected(SelectionEvent event)
            {
        		// The combo items were added in array order, so the selection index maps straight
        		// back to the same name; the value is stored on every selection, not only when OK
        		// is pressed.
        		setTheCharSet( availableCharsets[ combo.getSelectionIndex( ) ] );
            }
        });

        applyDialogFont(container);
        
        gd = new GridData( GridData.FILL_BOTH );
        combo.setLayoutData( gd );
		
        container.layout(true);
		parent.layout(true);

		return container;
	}

	public String getTheCharSet( )
    {
        return theCharSet;
    }

	public void setTheCharSet( String s )
    {
        theCharSet = s;        
    }
}
