package com.velterix.unleashmavenplugin;

import com.velterix.unleashmavenplugin.model.Version;
import com.velterix.unleashmavenplugin.plugin.ScmPlugin;
import com.velterix.unleashmavenplugin.plugin.VersionsPlugin;
import com.velterix.unleashmavenplugin.util.VersionPopulator;

import java.util.Collections;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Execute;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.apache.maven.shared.release.versions.VersionParseException;
import org.codehaus.plexus.components.interactivity.Prompter;
import org.codehaus.plexus.components.interactivity.PrompterException;
import org.twdata.maven.mojoexecutor.MojoExecutor;

/**
 * Runs once for the whole reactor instead of per module. It first forks the lifecycle up to
 * install, so a release is only cut from a project that builds.
 */
@Mojo(name = "unleash", aggregator = true)
@Execute(phase = LifecyclePhase.INSTALL)
public class TagAndCommitMojo extends AbstractParameterMojo {

    @Component
    private Prompter prompter;

    /**
     * Runs the deploy goal in a separate Maven build through the invoker. Its debug logging
     * follows this build's setting. A build that fails throws, so no development version follows it.
     */
    private void deploy() throws MavenInvocationException {
        InvocationRequest request = new DefaultInvocationRequest();
        request.setGoals(Collections.singletonList("deploy"));
        request.setDebug(getLog().isDebugEnabled());
        InvocationResult result = new DefaultInvoker().execute(request);
        if (result.getExitCode() != 0) {
            throw new MavenInvocationException("Deploy build exited with code " + result.getExitCode(), result.getExecutionException());
        }
    }


    /**
     * Prompts for the versions to use, then performs the following steps:
     * <ol>
     * <li>Update all the pom versions with the stable version to use</li>
     * <li>Commit the version changes</li>
     * <li>Tag the release</li>
     * <li>Deploy the artifacts, if enabled</li>
     * <li>Update all the pom versions with the next development version</li>
     * <li>Commit the version changes</li>
     * </ol>
     *
     * @throws org.apache.maven.plugin.MojoExecutionException in case of an error.
     */
    @Override
    public void execute() throws MojoExecutionException {
        try {
            // Prompting comes first, so no pom is touched until both versions have been entered
            // and parsed.
            Version version = VersionPopulator.prompt(project, prompter);
            VersionsPlugin versionsPlugin = new VersionsPlugin(MojoExecutor.executionEnvironment(project, session, manager));
            ScmPlugin scmPlugin = new ScmPlugin(MojoExecutor.executionEnvironment(project, session, manager), pushRemote);
            versionsPlugin.updatePom(version.getReleaseVersion());
            scmPlugin.commitRelease(version, releaseCommitMessage);
            // The tag is made after the release commit, so it marks poms that hold the release
            // version.
            scmPlugin.tagRelease(version, tag);
            // Deploying before the development version is written means the artifacts carry the
            // release version.
            if (deployRelease) {
                deploy();
            }
            versionsPlugin.updatePom(version.getDevelopmentVersion());
            scmPlugin.commitDevelopment(version, developmentCommitMessage);
        } catch (MavenInvocationException ex) {
            throw new MojoExecutionException("Failed to deploy release.", ex);
        } catch (VersionParseException ex) {
            throw new MojoExecutionException("Failed to parse version string defined in POM.", ex);
        } catch (PrompterException ex) {
            throw new MojoExecutionException(ex.getMessage(), ex);
        }
    }
}
