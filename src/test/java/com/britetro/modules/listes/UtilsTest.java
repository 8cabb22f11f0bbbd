/*
 * Checks that a reloaded registry file changes the email packet size, and that attachment
 * extensions are refused whatever their letter case.
 */
package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void moduleParameterWasUpdatedReadsChangedPacketSize() throws Exception {
        File registre = File.createTempFile("registry", ".properties");
        registre.deleteOnExit();
        String settings = new String(Files.readAllBytes(Paths.get("registry.properties")), "ISO-8859-1");
        // The multiline regex replaces only the TAILLE_TABLEAU line. ISO-8859-1 on both ends keeps
        // every other byte of the copy as it was.
        Files.write(registre.toPath(), settings.replaceAll("(?m)^TAILLE_TABLEAU=.*$", "TAILLE_TABLEAU=7").getBytes("ISO-8859-1"));
        System.setProperty("britetro.registry", registre.getPath());
        try {
            Utils.moduleParameterWasUpdated(null);
            assertEquals(7, Utils.getNbPaquetsEmail());
        } finally {
            // Clearing the property and reloading restores the default registry, so later tests
            // again see packets of 2.
            System.clearProperty("britetro.registry");
            Utils.moduleParameterWasUpdated(null);
        }
        assertEquals(2, Utils.getNbPaquetsEmail());
    }

    @Test
    public void forbiddenExtensionIsRefusedWhateverItsCase() throws Exception {
        // An upper-case suffix, to check that the extension test ignores case.
        File script = File.createTempFile("lancer", ".VBS");
        script.deleteOnExit();

        assertEquals(Utils.ERR_FILE_HAS_FORBIDDEN_EXTENSION, Utils.checkAttachedFilePath(script.getPath()));
    }
}
