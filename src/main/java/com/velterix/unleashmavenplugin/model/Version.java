/*
 * Parses a POM version string with the Maven release library and derives the release version and
 * the next development version from it. For example, 1.2.0-SNAPSHOT gives release 1.2.0 and
 * development 1.2.1-SNAPSHOT.
 */
package com.velterix.unleashmavenplugin.model;

import lombok.Getter;

import org.apache.maven.shared.release.versions.DefaultVersionInfo;
import org.apache.maven.shared.release.versions.VersionInfo;
import org.apache.maven.shared.release.versions.VersionParseException;

@Getter
public class Version {

    private String releaseVersion;

    private String developmentVersion;

    public Version(String version) throws VersionParseException {
        VersionInfo versionInfo = new DefaultVersionInfo(version);
        developmentVersion = versionInfo.getNextVersion().getSnapshotVersionString();
        releaseVersion = versionInfo.getReleaseVersionString();
    }

    public void setDevelopmentVersion(String developmentVersion) throws VersionParseException {
        VersionInfo versionInfo = new DefaultVersionInfo(developmentVersion);
        // Puts the input into snapshot form, so an answer of 2.0 is stored as 2.0-SNAPSHOT; input
        // that cannot be parsed throws.
        this.developmentVersion = versionInfo.getSnapshotVersionString();
    }

    public void setReleaseVersion(String releaseVersion) throws VersionParseException {
        VersionInfo versionInfo = new DefaultVersionInfo(releaseVersion);
        // Stores the input without its snapshot suffix, so 2.0-SNAPSHOT becomes 2.0.
        this.releaseVersion = versionInfo.getReleaseVersionString();
    }
}
