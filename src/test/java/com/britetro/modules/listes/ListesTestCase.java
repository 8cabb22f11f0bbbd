/*
 * Gives the listes tests a schema loaded once per class, tables emptied before each test and a
 * Wiser server stopped after each test. All of it runs on the connection named by the registry's
 * poolname. Helpers insert channels, subscribers and threads, drive a backoffice page through
 * CmsShell, and read back single values or received packets. Each helper opens and closes its own
 * connection with try-with-resources.
 */
package com.britetro.modules.listes;

import com.britetro.core.BriteTro;
import com.britetro.core.CmsShell;
import com.britetro.defaults.A_CmsBackoffice;
import com.britetro.file.CmsObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * The tables of src/main/sql/listes.sql, emptied before each test, on the registry's pool, and a
 * Wiser SMTP server on port 25 of 127.0.0.1 (the registry's mail.smtp.host) for the tests that
 * start one.
 */
public abstract class ListesTestCase {

    /**
     * Null unless a test calls startWiser, which is why stopWiser checks for null.
     */
    protected Wiser wiser;

    protected static String pool() throws Exception {
        return BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "poolname");
    }

    @BeforeClass
    public static void loadSchema() throws Exception {
        String schema = new String(Files.readAllBytes(Paths.get("src/main/sql/listes.sql")), "UTF-8");
        try (Connection con = DriverManager.getConnection(pool()); Statement st = con.createStatement()) {
            // Comments are cut from each "--" to the end of the line, then the text is split on
            // ";". The schema file must therefore use ";" only to end statements and keep "--" out
            // of string literals. Blank pieces, such as the one after the last ";", are skipped.
            for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) {
                if (!sql.trim().isEmpty()) st.execute(sql);
            }
        }
    }

    @Before
    public void emptyTables() throws Exception {
        try (Connection con = DriverManager.getConnection(pool()); Statement st = con.createStatement()) {
            // Subscribers and threads are removed before channels, the table whose ids they carry.
            for (String table : new String[] {"listes_abo", "listes_threads", "listes_channel"}) {
                st.execute("delete from " + table);
            }
        }
    }

    @After
    public void stopWiser() {
        if (wiser != null) wiser.stop();
    }

    /** Starts Wiser on port 25; it refuses the recipient named by refused, if any. */
    protected void startWiser(final String refused) {
        wiser = new Wiser(25) {
            public boolean accept(String from, String recipient) {
                // With refused null, equals(null) is false, so every recipient is accepted.
                return !recipient.equals(refused);
            }
        };
        wiser.start();
    }

    /** The envelope recipients received, a packet (one message) a text: "a@x,b@x". */
    protected Set<String> packets() throws Exception {
        Map<String, Set<String>> byId = new TreeMap<String, Set<String>>();
        // Wiser keeps one WiserMessage per recipient, so the copies of one message share a
        // Message-ID and are grouped under it.
        for (WiserMessage m : wiser.getMessages()) {
            String id = m.getMimeMessage().getMessageID();
            if (!byId.containsKey(id)) byId.put(id, new TreeSet<String>());
            byId.get(id).add(m.getEnvelopeReceiver());
        }
        Set<String> packets = new TreeSet<String>();
        // Sorted recipients are joined with commas, so one message to b and then a gives "a,b".
        // The result set also merges packets with identical text.
        for (Set<String> recipients : byId.values()) packets.add(String.join(",", recipients));
        return packets;
    }

    /** The insert (nouveau) or edit page of a backoffice, with the request's name, value pairs. */
    protected static String form(A_CmsBackoffice backoffice, boolean nouveau, String... nameValues) throws Exception {
        Hashtable parameters = new Hashtable();
        // Names and values alternate, so the list must have an even length; a repeated name keeps
        // its last value.
        for (int i = 0; i < nameValues.length; i += 2) parameters.put(nameValues[i], nameValues[i + 1]);
        return CmsShell.page(new CmsObject(), backoffice, nouveau, parameters);
    }

    protected static int channel(String name) throws Exception {
        update("insert into listes_channel (name) values (?)", name);
        // Reads the id back by name. If the name already existed, the first row returned is used.
        return Integer.parseInt(query("select id from listes_channel where name = ?", name));
    }

    protected static void abonne(int channel, String email) throws Exception {
        // Prenom and nom are fixed, the text is empty and the date is the database's current time;
        // only the channel and the email vary.
        update("insert into listes_abo (email, prenom, nom, text, date, channel) values (?, 'P', 'N', '', now(), ?)", email, channel);
    }

    /** A thread in state 0, stored through the module's own insert. */
    protected static int thread(int channel, String sujet, String message) throws Exception {
        java.util.GregorianCalendar date = new java.util.GregorianCalendar();
        listesThreadsContentDefinition t = new listesThreadsContentDefinition(channel, date, sujet, message, 0, "");
        // The id returned is the one that write stored, read through getIntId.
        t.write(null);
        return t.getIntId();
    }

    protected static void update(String sql, Object... values) throws Exception {
        try (Connection con = DriverManager.getConnection(pool()); PreparedStatement st = con.prepareStatement(sql)) {
            // Values bind in order to the 1-based placeholders, and setObject chooses each SQL
            // type.
            for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
            st.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    protected static String query(String sql, Object... values) throws Exception {
        try (Connection con = DriverManager.getConnection(pool()); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
            try (ResultSet res = st.executeQuery()) {
                // Every column type comes back through getString, so counts and ids are compared
                // as text such as "3".
                return res.next() ? res.getString(1) : null;
            }
        }
    }
}
