/*
 * Checks single Envoi messages against a Wiser server: where an attachment sits in the multipart
 * body, and how a send made before the server starts compares with sends made after it.
 */
package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britetro.core.BriteTro;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

public class EnvoiTest extends ListesTestCase {

    @Test
    public void attachedFileArrivesAfterTheHtmlBody() throws Exception {
        File fichier = File.createTempFile("programme", ".txt");
        fichier.deleteOnExit();
        Files.write(fichier.toPath(), "Programme de janvier".getBytes("UTF-8"));
        startWiser(null);

        // A file path makes the message multipart. The html body is expected as part 0, and the
        // file as part 1, named after the file.
        new Envoi(new String[] {"a@exemple.example"}, "", "Programme", "<p>Ci-joint</p>", fichier.getPath(), false).send();

        assertEquals(1, wiser.getMessages().size());
        MimeMessage mail = wiser.getMessages().get(0).getMimeMessage();
        assertEquals("Programme", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<p>Ci-joint</p>", parts.getBodyPart(0).getContent());
        assertEquals(fichier.getName(), parts.getBodyPart(1).getFileName());
        assertEquals("Programme de janvier", parts.getBodyPart(1).getContent());
    }

    @Test
    public void singleRecipientKeepsItsOwnToAndLaterSendsGoToTheRegistryHost() throws Exception {
        Envoi seul = new Envoi("seul@exemple.example", "", "Bienvenue", "<p>Bienvenue</p>");
        // Wiser is not started yet, so this send must report an SMTP error through is_error_smtp.
        seul.send();
        assertTrue(seul.is_error_smtp);
        startWiser(null);

        new Envoi("seul@exemple.example", "", "Bienvenue", "<p>Bienvenue</p>").send();
        new Envoi(new String[] {"a@exemple.example"}, "", "Nouvelles", "<p>Bonjour</p>", false).send();

        // Only the two later sends are received; the failed first send leaves no message.
        assertEquals(new TreeSet<String>(Arrays.asList("seul@exemple.example", "a@exemple.example")), packets());
        // After these sends, the host field must hold the registry's mail.smtp.host.
        assertEquals(BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "mail.smtp.host"), Envoi.host);
    }
}
