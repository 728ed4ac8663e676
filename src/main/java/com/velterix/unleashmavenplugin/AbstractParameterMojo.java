/*
 * Holds the configuration shared by the release goals. The injected project, session and plugin
 * manager are what subclasses hand to mojo executions. The flags and message templates can be set
 * through the unleash.* properties. Subclasses supply execute.
 */
package com.velterix.unleashmavenplugin;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractParameterMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project}", readonly = true)
    protected MavenProject project;

    @Parameter(defaultValue = "${session}", readonly = true)
    protected MavenSession session;

    @Component
    protected BuildPluginManager manager;

    /**
     * Passed to the SCM checkin and tag goals as pushChanges, and to the tag goal as remoteTagging
     * too.
     */
    @Parameter(defaultValue = "false", property = "unleash.pushRemote")
    protected boolean pushRemote;

    @Parameter(defaultValue = "false", property = "unleash.deployRelease")
    protected boolean deployRelease;

    /**
     * The commit step replaces ${version} here with the development version being committed.
     */
    @Parameter(defaultValue = "Preparing the next development cycle ${version}.", property = "unleash.developmentCommitMessage")
    protected String developmentCommitMessage;

    @Parameter(defaultValue = "Preparing release ${version}.", property = "unleash.releaseCommitMessage")
    protected String releaseCommitMessage;

    /**
     * The tag step replaces ${tag} with the release version, so by default release 1.2.0 is tagged
     * v1.2.0.
     */
    @Parameter(defaultValue = "v${tag}", property = "unleash.tag")
    protected String tag;

    @Override
    public abstract void execute() throws MojoExecutionException;
}
