/*
 * Runs the unleash goal end to end in a separate Maven process and checks the outcome through git
 * and the file system. Before each test, createProject builds a parent POM with modules a and b,
 * commits it, and pushes it to a bare remote. Each test then calls unleash, which feeds prompt
 * answers through standard input and checks the exit code. The assertions afterwards read the
 * commits, tags and POM contents with the git helper.
 */
package com.velterix.unleashmavenplugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the installed goal in a separate Maven on a two-module git project with a bare remote and
 * a file: distribution repository, answering the prompts through standard input.
 */
class TagAndCommitMojoIT {

    /**
     * JUnit gives each test a fresh directory, so the remote, project and dist paths never carry
     * state between tests.
     */
    @TempDir
    Path dir;

    private Path project;

    private Path remote;

    @BeforeEach
    void createProject() throws Exception {
        project = dir.resolve("project");
        remote = dir.resolve("remote.git");
        // The remote is bare so that it can receive a push to main. The tests read its log and
        // tags to see whether anything was pushed.
        git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
        // The scm developerConnection points the goal at the bare remote, and the distribution
        // repository is dir/dist, outside the project, so a deploy can be detected by checking
        // whether that path exists.
        write("pom.xml", "<groupId>com.example</groupId><artifactId>root</artifactId><version>1.2-SNAPSHOT</version>"
                + "<packaging>pom</packaging><modules><module>a</module><module>b</module></modules>"
                + "<scm><developerConnection>scm:git:file://" + remote + "</developerConnection></scm>"
                + "<distributionManagement><repository><id>dist</id><url>file://" + dir.resolve("dist")
                + "</url></repository></distributionManagement>");
        for (String module : List.of("a", "b")) {
            write(module + "/pom.xml", "<parent><groupId>com.example</groupId><artifactId>root</artifactId>"
                    + "<version>1.2-SNAPSHOT</version></parent><artifactId>" + module + "</artifactId>");
        }
        // Ignoring target/ keeps build output out of git status, so the empty porcelain checks
        // only see changes made by the goal.
        Files.writeString(project.resolve(".gitignore"), "target/\n");
        git(project, "init", "-q", "-b", "main");
        git(project, "config", "user.name", "Test");
        git(project, "config", "user.email", "test@example.com");
        git(project, "add", ".");
        git(project, "commit", "-q", "-m", "Initial commit");
        git(project, "push", "-q", remote.toString(), "main");
    }

    @Test
    void defaultsReleaseLocallyOnly() throws Exception {
        // Two empty answers accept the suggested versions. With no flags set, the remote must
        // still hold only the initial commit and no tag, and nothing is deployed.
        unleash(0, "\n\n");
        assertReleased("1.2", "1.3-SNAPSHOT");
        assertEquals("Initial commit", git(remote, "log", "--format=%s", "main"));
        assertEquals("", git(remote, "tag"));
        assertFalse(Files.exists(dir.resolve("dist")));
    }

    @Test
    void typedVersionsArePushedAndDeployed() throws Exception {
        // The expected results show the first answer, 4.1, becoming development version
        // 4.1-SNAPSHOT and the second, 3.5-SNAPSHOT, becoming release 3.5.
        unleash(0, "4.1\n3.5-SNAPSHOT\n", "unleash.pushRemote", "unleash.deployRelease");
        assertReleased("3.5", "4.1-SNAPSHOT");
        assertEquals(git(project, "rev-parse", "HEAD"), git(remote, "rev-parse", "main"));
        assertEquals("v3.5", git(remote, "tag"));
        for (String file : List.of("a/3.5/a-3.5.jar", "b/3.5/b-3.5.jar", "root/3.5/root-3.5.pom")) {
            assertTrue(Files.exists(dir.resolve("dist/com/example/" + file)), file);
        }
    }

    @Test
    void unparsableAnswerChangesNothing() throws Exception {
        assertTrue(unleash(1, "abc\n\n").contains("Failed to parse version string"));
        assertEquals("Initial commit", git(project, "log", "--format=%s"));
        assertEquals("", git(project, "tag"));
        assertEquals("", git(project, "status", "--porcelain"));
        assertVersions("HEAD", "1.2-SNAPSHOT");
    }

    @Test
    void failedDeployStopsBeforeTheDevelopmentVersion() throws Exception {
        // A plain file at the dist path makes the deploy fail. The release commit and tag v1.2
        // remain, but no development commit follows.
        Files.writeString(dir.resolve("dist"), "");
        unleash(1, "\n\n", "unleash.deployRelease");
        assertEquals("Preparing release 1.2.", git(project, "log", "-1", "--format=%s"));
        assertEquals("v1.2", git(project, "tag"));
        assertVersions("HEAD", "1.2");
    }

    private void assertReleased(String release, String next) throws Exception {
        String tag = "v" + release;
        assertEquals("Preparing release " + release + ".", git(project, "log", "-1", "--format=%s", tag));
        // The ^{commit} suffix peels the tag to its commit, which must be the parent of HEAD, so
        // the release and next-cycle commits are adjacent.
        assertEquals(git(project, "rev-parse", tag + "^{commit}"), git(project, "rev-parse", "HEAD~1"));
        assertEquals("Preparing the next development cycle " + next + ".", git(project, "log", "-1", "--format=%s"));
        assertVersions(tag, release);
        assertVersions("HEAD", next);
        assertEquals("", git(project, "status", "--porcelain"));
    }

    private void assertVersions(String revision, String version) throws Exception {
        for (String pom : List.of("pom.xml", "a/pom.xml", "b/pom.xml")) {
            // git show reads each POM from the given commit rather than from the working tree.
            String content = git(project, "show", revision + ":" + pom);
            assertTrue(content.contains("<version>" + version + "</version>"), revision + ":" + pom + " " + content);
        }
    }

    private String unleash(int expectedExitCode, String input, String... flags) throws Exception {
        InvocationRequest request = new DefaultInvocationRequest();
        request.setBaseDirectory(project.toFile());
        // The plugin.version system property must be set by the build running this test.
        request.setGoals(List.of("com.velterix:unleash-maven-plugin:" + System.getProperty("plugin.version") + ":unleash"));
        Properties properties = new Properties();
        for (String flag : flags) {
            properties.setProperty(flag, "true");
        }
        request.setProperties(properties);
        request.setInputStream(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        request.setTimeoutInSeconds(600);
        StringBuilder output = new StringBuilder();
        request.setOutputHandler(line -> output.append(line).append('\n'));
        int exitCode = new DefaultInvoker().execute(request).getExitCode();
        // The supplier puts the captured Maven output into the failure message only when the
        // assertion fails.
        assertEquals(expectedExitCode, exitCode, output::toString);
        return output.toString();
    }

    private void write(String path, String body) throws IOException {
        Path file = project.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "<project><modelVersion>4.0.0</modelVersion>" + body + "</project>\n");
    }

    private static String git(Path directory, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("git", "-C", directory.toString()));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Merged stderr is read fully before waitFor, so a full pipe cannot stall the process.
        // Trimming turns empty output into "" for the tag and status checks.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), String.join(" ", command) + ": " + output);
        return output;
    }
}
