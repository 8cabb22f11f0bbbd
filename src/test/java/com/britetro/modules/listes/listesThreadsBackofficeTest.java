/*
 * Tests the threads backoffice end to end against the listes_threads table. Each test builds
 * channels and threads through the base class's channel and thread helpers, then drives a page or
 * CmsShell as the CMS would, and reads the rows back with query. Insert and edit go through form,
 * which renders a listesThreadsBackoffice page from name/value pairs. Listing and deletion go
 * through CmsShell.list and CmsShell.main. Dates are set relative to now, so the future and past
 * checks hold whenever the tests run.
 */
package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britetro.core.CmsShell;
import com.britetro.file.CmsObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class listesThreadsBackofficeTest extends ListesTestCase {

    private final CmsObject cms = new CmsObject();

    /**
     * Gives a date this many hours from now in the content definition's own string format, the one
     * the form reads. A negative count gives a date in the past.
     */
    private static String inHours(int hours) {
        GregorianCalendar date = new GregorianCalendar();
        date.add(Calendar.HOUR_OF_DAY, hours);
        return listesThreadsContentDefinition.date2string(date);
    }

    /**
     * Renders a new threads backoffice each time; nouveau picks the insert page, otherwise the
     * edit page.
     */
    private static String form(boolean nouveau, String... nameValues) throws Exception {
        return form(new listesThreadsBackoffice(), nouveau, nameValues);
    }

    /** The Sujet column of each line of a listing. */
    private static List<String> sujets(String listing) {
        List<String> sujets = new ArrayList<String>();
        String[] lines = listing.split("\n");
        for (int i = 1; i < lines.length; i++) sujets.add(lines[i].split(" \\| ")[3]);
        return sujets;
    }

    @Test
    public void insertFormStoresThreadInStateZeroWithNextId() throws Exception {
        int lettre = channel("Lettre");
        int previous = thread(lettre, "Ancien", "<p>a</p>");

        String page = form(true, "action", "save", "sujet", "Nouvelles", "message", "<p>Bonjour</p>",
            "date", inHours(2), "channelName", "Lettre");

        assertTrue(page.contains("L'envoi est enregistr\u00e9."));
        // The new thread is expected to take the id one past the thread stored just before it.
        String id = String.valueOf(previous + 1);
        assertEquals("Nouvelles", query("select sujet from listes_threads where id = ?", id));
        assertEquals("<p>Bonjour</p>", query("select message from listes_threads where id = ?", id));
        assertEquals("0", query("select etat from listes_threads where id = ?", id));
        assertEquals(String.valueOf(lettre), query("select channel from listes_threads where id = ?", id));
    }

    @Test
    public void insertFormWithEmptySujetOrAFailedWriteStoresNothing() throws Exception {
        channel("Lettre");

        String page = form(true, "action", "save", "sujet", "", "message", "<p>Bonjour</p>",
            "date", inHours(2), "channelName", "Lettre");

        assertTrue(page.contains("Le sujet est obligatoire."));
        // sujet is a VARCHAR(255)
        page = form(true, "action", "save", "sujet", "s".repeat(300), "message", "<p>Bonjour</p>",
            "date", inHours(2), "channelName", "Lettre");

        // The 300-character sujet passes the form's own check but is rejected by the database, and
        // that error text ends up on the page.
        assertTrue(page.contains("Data too long"));
        // The count stays 0 after both attempts.
        assertEquals("0", query("select count(*) from listes_threads"));
    }

    @Test
    public void editFormUpdatesThreadAndRefusesDateInThePast() throws Exception {
        channel("Lettre");
        int autre = channel("Autre");
        // The thread starts in a third channel, so the assertion on the channel column proves that
        // the first save moved it to Autre.
        String id = String.valueOf(thread(channel("Vieux"), "Ancien", "<p>a</p>"));

        String date = inHours(3);
        form(false, "action", "save", "id", id, "sujet", "Nouveau", "message", "<p>b</p>", "date", date, "channelName", "Autre");
        // This second save has a past date and a different channel, and it must leave every value
        // from the first save in place.
        String page = form(false, "action", "save", "id", id, "sujet", "Refus\u00e9", "message", "<p>c</p>",
            "date", inHours(-1), "channelName", "Lettre");

        assertTrue(page.contains("La date est invalide"));
        assertEquals("Nouveau", query("select sujet from listes_threads where id = ?", id));
        assertEquals("<p>b</p>", query("select message from listes_threads where id = ?", id));
        assertEquals(String.valueOf(autre), query("select channel from listes_threads where id = ?", id));
        // Reopening the edit page shows the stored date written back in the same format that
        // inHours produced.
        assertTrue(form(false, "id", id).contains("value=\"" + date + "\""));
    }

    @Test
    public void listFiltersSortLastOfChannelAndMonthOfChannel() throws Exception {
        int autre = channel("Autre");
        int lettre = channel("Lettre");
        // Dated 400 days back, this thread is older than any month filter but still appears in the
        // latest-first lists.
        update("update listes_threads set date = date_sub(now(), interval 400 day) where id = ?", thread(lettre, "B vieux", "m"));
        thread(lettre, "C neuf", "m");
        thread(autre, "A autre", "m");
        int moisPasse = thread(lettre, "D mois pass\u00e9", "m");
        update("update listes_threads set date = date_sub(now(), interval 40 day) where id = ?", moisPasse);

        // The filters are one overall filter followed by a pair of filters for each channel.
        assertEquals("1. Tous les envois tri\u00e9s par ...\n2. Autre: les derniers enregistrements...\n"
            + "3. Autre: Enregistrements du mois : \n4. Lettre: les derniers enregistrements...\n"
            + "5. Lettre: Enregistrements du mois : \n", CmsShell.list(cms, null, null));
        // With the value sujet, filter 1 orders every thread by sujet, D down to A.
        assertEquals(List.of("D mois pass\u00e9", "C neuf", "B vieux", "A autre"), sujets(CmsShell.list(cms, "1", "sujet")));
        // A null value takes the filter's default, which gives Lettre's threads newest first: now,
        // 40 days ago, then 400 days ago.
        assertEquals(List.of("C neuf", "D mois pass\u00e9", "B vieux"), sujets(CmsShell.list(cms, "4", null)));
        assertEquals(List.of("C neuf"), sujets(CmsShell.list(cms, "4", "1")));
        // Only the thread dated now falls in the current month; the 40-day-old one does not.
        assertEquals(List.of("C neuf"), sujets(CmsShell.list(cms, "5", null)));
    }

    @Test
    public void deleteRemovesOnlyThatThread() throws Exception {
        int lettre = channel("Lettre");
        int gone = thread(lettre, "Parti", "m");
        int kept = thread(lettre, "Reste", "m");

        CmsShell.main(new String[] {"threads", "delete", String.valueOf(gone)});

        assertNull(query("select id from listes_threads where id = ?", gone));
        assertEquals("Reste", query("select sujet from listes_threads where id = ?", kept));
    }
}
