/*
 * Search kinds for a find dialog, each shown through a localized label; BINARY is handled by the
 * final else branch.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum FindSearchType
{
	DONT_SEARCH,
	STRING,
	BINARY;

	public String toString()
	{
		if (this.equals(FindSearchType.DONT_SEARCH))
		{
			return (I18NHelper.getUIString("finddialog_search_type_dont_search"));
		}
		else if (this.equals(FindSearchType.STRING))
		{
			return (I18NHelper.getUIString("finddialog_search_type_string"));
		}
		else
		{
			return (I18NHelper.getUIString("finddialog_search_type_binary"));
		}
	}
}
