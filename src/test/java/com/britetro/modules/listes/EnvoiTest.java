package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
}
