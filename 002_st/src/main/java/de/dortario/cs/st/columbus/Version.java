package de.dortario.cs.st.columbus;

/**
 * Represents the version of a component, a bundle, ... . Provides a simple
 * parser for version strings.
 * 
 * @see Version#parse(String)
 */
public class Version {

	private final int majorVersion;

	private final int minorVersion;

	private final String versionID;

	/**
	 * Creates a new Version object using the given version information.
	 * 
	 * @param majorVersion
	 * @param minorVersion
	 */
	public Version(int majorVersion, int minorVersion) {
		super();
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.versionID = majorVersion + "." + minorVersion;
	}

	/**
	 * Parses the given <code>version</code> string and returns an appropriate
	 * <code>Version</code> object. The <code>version</code> string needs to
	 * comply to the following format: <code>&lt;MAJOR-VERSION&gt;.&lt;MINOR-VERSION&gt;</code>. Both, the
	 * minor and the major version number are integer values.
	 * <p>
	 * Both numbers need to separated by a "."; further no other characters are
	 * allowed.
	 * </p>
	 * 
	 * @param version
	 *            A number of the format
	 *            <code>&lt;MAJOR-VERSION&gt;.&lt;MINOR-VERSION&gt;</code>. The
	 *            version string is trimmed, hence, leading and trailing
	 *            whitespace is ignored.
	 * @return A new object representing the specified version.
	 * @throws NumberFormatException
	 *             If the version string does not comply to the supported
	 *             formats.
	 */
	public static Version parse(String version) throws NumberFormatException {

		// The whole string is trimmed, but the parts are not, so "1. 2" fails in Integer.parseInt
		// while " 1.2 " parses.
		String[] versionInfos = version.trim().split("\\.");
		// A trailing dot such as "1." splits into a single part and is rejected here; "1..2"
		// yields three parts and is rejected too.
		if (versionInfos.length != 2)
			throw new NumberFormatException(
					"Expected format for version information: <MAJOR_VERSION>.<MINOR_VERSION>.");

		// Integer.parseInt accepts signs, so "-1.+2" gives major -1 and minor 2; values beyond the
		// int range throw NumberFormatException.
		return new Version(Integer.parseInt(versionInfos[0]),
				Integer.parseInt(versionInfos[1]));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj instanceof Version) {
			Version other = (Version) obj;
			// Only the numbers are compared; versionID is derived from them and so cannot differ.
			if (other.majorVersion != this.majorVersion
					|| other.minorVersion != this.minorVersion)
				return false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The sum keeps equal versions' hashes equal, but different versions can share one, e.g.
		// 1.2 and 2.1 both hash to 3.
		return majorVersion + minorVersion;
	}

	/**
	 * A string of the format <code>&lt;MAJOR_VERSION&gt;.&lt;MINOR_VERSION&gt;</code>.
	 * 
	 * @return A string of the format <code>&lt;MAJOR_VERSION&gt;.&lt;MINOR_VERSION&gt;</code>.
	 */
	public String getVersionID() {
		return versionID;
	}

	/**
	 * @return The service's major version number. E.g., if the version is major
	 *         {@link #getMajorVersion()}.{@link #getMinorVersion()} is 5.3
	 *         (with a minor version number of 3 and a major version number of
	 *         5) the major version number is 5.
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @return The service's minor version number. E.g., if the version is major
	 *         {@link #getMajorVersion()}.{@link #getMinorVersion()} is 5.3
	 *         (with a minor version number of 3 and a major version number of
	 *         5) the minor version number is 3.
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	@Override
	public String toString() {
		String s = "Version[";
		s += "majorVersion=\"" + majorVersion + "\"";
		s += "minorVersion=\"" + minorVersion + "\"";
		s += "]";
		return s;
	}
}
