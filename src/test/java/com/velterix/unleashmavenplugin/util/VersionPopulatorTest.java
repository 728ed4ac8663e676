/*
 * Checks that an unparsable version in the POM makes VersionPopulator.prompt throw
 * VersionParseException before the prompter is used.
 */
package com.velterix.unleashmavenplugin.util;

import java.lang.reflect.Proxy;

import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.release.versions.VersionParseException;
import org.codehaus.plexus.components.interactivity.Prompter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

class VersionPopulatorTest {

    @Test
    void unparsablePomVersionFailsBeforeAnyPrompt() {
        MavenProject project = new MavenProject();
        project.setVersion("abc");
        // A dynamic proxy fails the test on any Prompter method call, so even one prompt is
        // caught.
        Prompter prompter = (Prompter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Prompter.class},
                (proxy, method, arguments) -> fail("prompted: " + method.getName()));
        assertThrows(VersionParseException.class, () -> VersionPopulator.prompt(project, prompter));
    }
}
