/*
 * A Glazed Lists text filter editor that compiles the filter text first when in regular expression
 * mode, and ignores the text if it does not compile. The text component's background changes to
 * the invalid color on a failed compile. On success it goes back to the background captured at
 * construction.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

public class SafeRegexTextComponentMatcherEditor<E> extends TextComponentMatcherEditor<E>
{
	private static Color INVALID_BACKGROUND_COLOR = new Color(250, 180, 174);
	private Color validBackgroundColor;
	private JTextComponent comp;
	
	public SafeRegexTextComponentMatcherEditor(JTextComponent textComponent,
			TextFilterator<E> textFilterator)
	{
		super(textComponent, textFilterator);
		
		comp = textComponent;
		// This color is captured once here and restored after each successful check.
		validBackgroundColor = textComponent.getBackground();
	}

	@Override
	public void setFilterText(String[] newFilters) 
	{
		// mode 2 is regular expression matching
		if (getMode() == 2 && !isSafe(newFilters))
			return;
			
		super.setFilterText(newFilters);
	}
	
	public boolean isSafe(String [] newFilters)
	{
		if (null != newFilters && newFilters.length == 1)
		{
			String regex = newFilters[0];
			
			try 
			{
				// An empty string is not compiled and counts as valid. Only a single filter string
				// is checked; any other count passes unchecked.
				if (regex.length() > 0)
					Pattern.compile(regex);				
			} 
			catch (Exception e) 
			{
				comp.setBackground(INVALID_BACKGROUND_COLOR);
				
				return false;
			}
			
			comp.setBackground(validBackgroundColor);
			
			return true;
		}
		
		return true;
	}
}
