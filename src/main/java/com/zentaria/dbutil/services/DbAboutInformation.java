package com.zentaria.dbutil.services;

/**
 * Interface for Information that is provided with the "About" dialog, e.g.
 * information about the license. 
 */
public interface DbAboutInformation {
	
	public String productVersionName();

	public String licenseNumber();
	
	public String licenseName();

	public String licenseCompany();

	public boolean trialLicense();
	
	public int licenseDaysLeft();
	
	public String aboutTextHtml();

}
