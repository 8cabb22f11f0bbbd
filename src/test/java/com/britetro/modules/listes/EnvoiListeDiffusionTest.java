/*
 * Runs the mailing of a pending thread end to end against the test database and a local Wiser SMTP
 * server. Rows are inserted with the helpers of ListesTestCase, and a send is started through
 * CmsLaunchThreads or LaunchEnvoi. The assertions then read back the delivered packets and the
 * thread's etat and rapport columns. The cases cover packet size, the blacklist, other channels, a
 * missing SMTP server, duplicate addresses and a refused recipient.
 */
package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britetro.file.CmsObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class EnvoiListeDiffusionTest extends ListesTestCase {

    @Test
    public void cronSendsPendingThreadInPacketsButNotToTheBlacklist() throws Exception {
        int lettre = channel("Lettre");
        // The blacklisted address sits second. The expected packets show that it is dropped before
        // the packets are cut: the three remaining addresses split into one pair and one single.
        for (String email : new String[] {"a@exemple.example", I_BlackList.BLACKLIST[0], "b@exemple.example", "c@exemple.example"}) {
            abonne(lettre, email);
        }
        // A subscriber of another channel, who must appear in no packet.
        abonne(channel("Autre"), "autre@exemple.example");
        int id = thread(lettre, "Nouvelles", "<p>Bonjour \u00e0 tous</p>");
        // Log size before the send. A missing log file counts as 0, so the later growth check
        // still holds.
        long logLength = Files.exists(Paths.get(Utils.getLogFile())) ? Files.size(Paths.get(Utils.getLogFile())) : 0;
        startWiser(null);

        new CmsLaunchThreads().launch(new CmsObject(), "");

        // TAILLE_TABLEAU is 2 in registry.properties
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("a@exemple.example,b@exemple.example", "c@exemple.example")), packets());
        MimeMessage mail = wiser.getMessages().get(0).getMimeMessage();
        assertEquals("Nouvelles", mail.getSubject());
        assertTrue(mail.getContentType().startsWith("text/html"));
        assertEquals("<p>Bonjour \u00e0 tous</p>", ((String) mail.getContent()).trim());
        // etat 2 is the state that this send leaves on a fully sent thread.
        assertEquals("2", query("select etat from listes_threads where id = ?", id));
        assertTrue(Files.size(Paths.get(Utils.getLogFile())) > logLength);
    }

    @Test
    public void launchWithNoSmtpServerStoresStateThree() throws Exception {
        int lettre = channel("Lettre");
        abonne(lettre, "a@exemple.example");
        int id = thread(lettre, "Nouvelles", "<p>Bonjour</p>");

        // No Wiser is started, so nothing listens on the SMTP port and the send must fail, leaving
        // etat 3.
        new LaunchEnvoi().launch(new CmsObject(), "");

        assertEquals("3", query("select etat from listes_threads where id = ?", id));
    }

    @Test
    public void subscribersAfterASharedAddressStillReceive() throws Exception {
        int lettre = channel("Lettre");
        abonne(lettre, "double@exemple.example");
        // The same address twice on one channel; the subscriber added after them must still
        // receive mail.
        abonne(lettre, "double@exemple.example");
        abonne(lettre, "c@exemple.example");
        thread(lettre, "Nouvelles", "<p>Bonjour</p>");
        startWiser(null);

        new CmsLaunchThreads().launch(new CmsObject(), "");

        assertTrue(packets().contains("c@exemple.example"));
    }

    @Test
    public void refusedAddressIsDeletedAndTheOthersReceiveTheResend() throws Exception {
        int lettre = channel("Lettre");
        for (String email : new String[] {"a@exemple.example", "refuse@exemple.example", "c@exemple.example", "d@exemple.example"}) {
            abonne(lettre, email);
        }
        int id = thread(lettre, "Nouvelles", "<p>Bonjour</p>");
        // Wiser refuses this one recipient and accepts all the others.
        startWiser("refuse@exemple.example");

        new CmsLaunchThreads().launch(new CmsObject(), "");

        // With packets of two, the refused address shared a packet with the first address. That
        // address is received alone, and no received packet names the refused one.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("a@exemple.example", "c@exemple.example,d@exemple.example")), packets());
        assertEquals("0", query("select count(*) from listes_abo where email = 'refuse@exemple.example'"));
        // Four subscribers minus the one removed after the refusal.
        assertEquals("3", query("select count(*) from listes_abo"));
        assertEquals("2", query("select etat from listes_threads where id = ?", id));
        assertTrue(query("select rapport from listes_threads where id = ?", id).contains("refuse@exemple.example"));
    }
}
