/*
 * Asks the user for the development and release versions and returns them as a Version. The
 * offered defaults come from the project's current version.
 */
package com.velterix.unleashmavenplugin.util;

import com.velterix.unleashmavenplugin.model.Version;

import lombok.NoArgsConstructor;

import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.release.versions.VersionParseException;
import org.codehaus.plexus.components.interactivity.Prompter;
import org.codehaus.plexus.components.interactivity.PrompterException;

import static lombok.AccessLevel.PRIVATE;

@NoArgsConstructor(access = PRIVATE)
public class VersionPopulator {
    private static final String DEVELOPMENT_PROMPT = "Which version should be used for the next development cycle?";
    private static final String RELEASE_PROMPT = "Which version should be used for this release?";

    public static Version prompt(MavenProject project, Prompter prompter) throws PrompterException, VersionParseException {
        Version version = new Version(project.getVersion());
        // The development version is asked for first. An answer to one prompt never changes the
        // default offered by the other. Each answer goes through a setter that normalizes it, and
        // an answer that cannot be parsed throws VersionParseException.
        version.setDevelopmentVersion(prompter.prompt(DEVELOPMENT_PROMPT, version.getDevelopmentVersion()));
        version.setReleaseVersion(prompter.prompt(RELEASE_PROMPT, version.getReleaseVersion()));

        return version;
    }
}
