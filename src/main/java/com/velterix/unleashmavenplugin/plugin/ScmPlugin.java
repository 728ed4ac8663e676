/*
 * Runs goals of maven-scm-plugin inside the current build through mojo-executor, to commit and tag
 * the version changes. Each call fills a message or tag template with a version from Version. It
 * also passes the pushRemote flag given at construction as pushChanges, so one flag decides
 * whether anything is pushed.
 */
package com.velterix.unleashmavenplugin.plugin;

import com.velterix.unleashmavenplugin.model.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.maven.model.Plugin;
import org.apache.maven.plugin.MojoExecutionException;
import org.twdata.maven.mojoexecutor.MojoExecutor.Element;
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
public class ScmPlugin {

    private static final Plugin SCM_PLUGIN = plugin(groupId("org.apache.maven.plugins"),
            artifactId("maven-scm-plugin"),
            version("1.9.4"));

    private final ExecutionEnvironment executionEnvironment;
    private final boolean pushRemote;

    /**
     * Only ${version} is filled in, and StrSubstitutor leaves unknown ${...} variables as written.
     * For example, "Preparing release ${version}." with 1.2.0 becomes "Preparing release 1.2.0.".
     */
    private void commit(String version, String commitMessage) throws MojoExecutionException {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("version", version);
        List<Element> elements = new ArrayList<>();
        elements.add(element(name("message"), StrSubstitutor.replace(commitMessage, parameters)));
        elements.add(element(name("pushChanges"), String.valueOf(pushRemote)));
        executeMojo(SCM_PLUGIN,
                goal("checkin"),
                configuration(elements.toArray(new Element[elements.size()])),
                executionEnvironment);
    }

    public void commitRelease(Version version, String releaseCommitMessage) throws MojoExecutionException {
        commit(version.getReleaseVersion(), releaseCommitMessage);
    }

    public void commitDevelopment(Version version, String developmentCommitMessage) throws MojoExecutionException {
        commit(version.getDevelopmentVersion(), developmentCommitMessage);
    }


    public void tagRelease(Version version, String tag) throws MojoExecutionException {
        Map<String, String> parameters = new HashMap<>();
        // The key is tag, not version, so tag templates name ${tag}, yet the value filled in is
        // still the release version.
        parameters.put("tag", version.getReleaseVersion());
        List<Element> elements = new ArrayList<>();
        elements.add(element(name("tag"), StrSubstitutor.replace(tag, parameters)));
        elements.add(element(name("pushChanges"), String.valueOf(pushRemote)));
        // Follows the same flag as pushChanges, so one setting covers both tag options.
        elements.add(element(name("remoteTagging"), String.valueOf(pushRemote)));
        executeMojo(SCM_PLUGIN,
                goal("tag"),
                configuration(elements.toArray(new Element[elements.size()])),
                executionEnvironment);
    }
}
