/*
 * Sets the project version in the POMs by running the set goal of versions-maven-plugin inside the
 * current build, with the execution environment given at construction. Each release calls
 * updatePom twice: once with the release version before the release commit and tag, and once with
 * the development version before the final commit.
 */
package com.velterix.unleashmavenplugin.plugin;

import lombok.AllArgsConstructor;

import org.apache.maven.model.Plugin;
import org.apache.maven.plugin.MojoExecutionException;
import org.twdata.maven.mojoexecutor.MojoExecutor.ExecutionEnvironment;

import static org.twdata.maven.mojoexecutor.MojoExecutor.artifactId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.configuration;
import static org.twdata.maven.mojoexecutor.MojoExecutor.element;
import static org.twdata.maven.mojoexecutor.MojoExecutor.executeMojo;
import static org.twdata.maven.mojoexecutor.MojoExecutor.goal;
import static org.twdata.maven.mojoexecutor.MojoExecutor.groupId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.name;
import static org.twdata.maven.mojoexecutor.MojoExecutor.plugin;
import static org.twdata.maven.mojoexecutor.MojoExecutor.version;

@AllArgsConstructor
public class VersionsPlugin {
    private static final Plugin VERSIONS_PLUGIN = plugin(groupId("org.codehaus.mojo"),
            artifactId("versions-maven-plugin"),
            version("2.2"));

    private final ExecutionEnvironment executionEnvironment;

    /**
     * newVersion is passed through as given. Setting generateBackupPoms to false leaves no backup
     * POM files beside the edited ones.
     */
    public void updatePom(String version) throws MojoExecutionException {
        executeMojo(VERSIONS_PLUGIN,
                goal("set"),
                configuration(
                        element(name("newVersion"), version),
                        element(name("generateBackupPoms"), "false")
                ),
                executionEnvironment);
    }
}
