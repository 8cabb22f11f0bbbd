/*
 * Saves and edits subscribers through the insert and edit pages of listesAboBackoffice, then
 * checks the listes_abo rows and the messages shown on the page.
 */
package com.britetro.modules.listes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

public class listesAboBackofficeTest extends ListesTestCase {

    /**
     * GregorianCalendar counts months from 0, so month 0 here is January, as the stored date text
     * in the first test shows.
     */
    private static final String DATE = listesThreadsContentDefinition.date2string(new GregorianCalendar(2026, 0, 5, 10, 0, 0));

    private static String form(boolean nouveau, String... nameValues) throws Exception {
        return form(new listesAboBackoffice(), nouveau, nameValues);
    }

    @Test
    public void insertFormStoresSubscriber() throws Exception {
        int lettre = channel("Lettre");

        // The email is padded with spaces. The later query on the bare address shows that it is
        // stored trimmed.
        String page = form(true, "action", "save", "prenom", "Anne", "nom", "Martin", "email", " anne@exemple.example ",
            "text", "lectrice", "date", DATE, "channelName", "Lettre");

        assertTrue(page.contains("L'abonn\u00e9 est enregistr\u00e9."));
        // concat_ws joins the columns with single spaces. The channel is stored as the id of the
        // channel named in channelName.
        assertEquals("Anne Martin lectrice 2026-01-05 10:00:00 " + lettre, query(
            "select concat_ws(' ', prenom, nom, text, date, channel) from listes_abo where email = 'anne@exemple.example'"));
    }

    @Test
    public void editFormUpdatesSubscriber() throws Exception {
        channel("Lettre");
        int autre = channel("Autre");
        form(true, "action", "save", "prenom", "Anne", "nom", "Martin", "email", "anne@exemple.example",
            "text", "", "date", DATE, "channelName", "Lettre");
        String id = query("select id from listes_abo");

        // The same id with a new name, email, text and channel, so this save changes the existing
        // row.
        String page = form(false, "action", "save", "id", id, "prenom", "Anne-Marie", "nom", "Martin",
            "email", "am@exemple.example", "text", "t", "date", DATE, "channelName", "Autre");

        assertTrue(page.contains("L'abonn\u00e9 est enregistr\u00e9."));
        assertEquals("Anne-Marie am@exemple.example " + autre,
            query("select concat_ws(' ', prenom, email, channel) from listes_abo where id = ?", id));
        // Opening the edit page with no action shows the stored email in the form field.
        assertTrue(form(false, "id", id).contains("value=\"am@exemple.example\""));
    }

    @Test
    public void malformedEmailIsAnsweredOnInsertAndNotSavedOnEdit() throws Exception {
        channel("Lettre");

        // A domain without a dot is refused on insert, and nothing is stored.
        String page = form(true, "action", "save", "prenom", "Anne", "nom", "Martin", "email", "anne@exemple",
            "text", "", "date", DATE, "channelName", "Lettre");

        assertTrue(page.contains("L'adresse email est absente ou mal formée."));
        assertEquals("0", query("select count(*) from listes_abo"));

        form(true, "action", "save", "prenom", "Anne", "nom", "Martin", "email", "anne@exemple.example",
            "text", "", "date", DATE, "channelName", "Lettre");
        String id = query("select id from listes_abo");
        // An address without "@" is refused on edit, and the row keeps its previous email.
        page = form(false, "action", "save", "id", id, "prenom", "Anne", "nom", "Martin", "email", "anne.exemple.example",
            "text", "", "date", DATE, "channelName", "Lettre");

        assertTrue(page.contains("L'adresse email est absente ou mal formée."));
        assertEquals("anne@exemple.example", query("select email from listes_abo where id = ?", id));
    }
}
