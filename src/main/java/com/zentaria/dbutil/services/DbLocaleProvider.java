/*
 * Supplies localized strings for a given DbLocaleSupport.
 */
package com.zentaria.dbutil.services;

import com.zentaria.dbutil.locale.DbLocaleSupport;
import com.zentaria.dbutil.locale.LocalizedStrings;

public interface DbLocaleProvider {
	
	public LocalizedStrings getDbLocale(DbLocaleSupport dbLocaleSupport);
}
