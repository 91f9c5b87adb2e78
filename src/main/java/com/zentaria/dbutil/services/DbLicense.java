/*
 * Reports model manager server licensing and builds localized About-dialog information.
 */
package com.zentaria.dbutil.services;

import com.zentaria.dbutil.locale.LocalizedStrings;

public interface DbLicense {
	
	public boolean hasLicenseForModelManagerServer();

	public DbAboutInformation getAboutInformation(LocalizedStrings strings);
	
}
