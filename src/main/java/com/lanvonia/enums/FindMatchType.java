/*
 * Match modes for a find dialog, each shown through a localized label looked up by key.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum FindMatchType
{
	STARTS_WITH,
	ENDS_WITH,
	CONTAINS,
	EXACT;

	public String toString()
	{
		if (this.equals(FindMatchType.CONTAINS))
		{
			return (I18NHelper.getUIString("finddialog_match_type_contains"));
		}
		else if (this.equals(FindMatchType.ENDS_WITH))
		{
			return (I18NHelper.getUIString("finddialog_match_type_ends_with"));
		}
		else if (this.equals(FindMatchType.STARTS_WITH))
		{
			return (I18NHelper.getUIString("finddialog_match_type_starts_with"));
		}
		else
		{
			// EXACT, and any mode not tested above, falls through to here.
			return (I18NHelper.getUIString("finddialog_match_type_exact"));
		}
	}
}
