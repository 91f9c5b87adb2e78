package com.zentaria.dbutil.services;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Interface for retrieving some system data that has to be provided by the
 * platform
 * specific code. These methods mainly specify the location of files and
 * directories that
 * are used for storing data and also some test specific information.
 */
public interface DbSystemUtil {

	/**
	 * AbstractDbLocalEncryptionHandler resolves the local key file beneath this directory.
	 */
	public Path getSettingsDirName();

	public List<Path> getOldSettingsDirNames();

	public Path getLogFileDirectory();

	public Path getDefaultManagedServerDatabasesDirRoot();

	public Path getCsRoot();

	public Path getTestDataRoot();

	public String getArchPathSegment();

	public Path createRandomTempDirectory() throws IOException;

	public Path getSystemTempDirectory();

	public boolean isRemotePath(Path path) throws IOException;

	public boolean isRunningTest();

	public boolean isDevelop();

	public String getNumericalZentariaVersionString();


}
