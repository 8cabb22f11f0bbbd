/*
 * Maps rows of the listes_threads table to objects and back, using plain JDBC connections opened
 * through DriverManager with the shared static pool name c_pool as the URL. Static finders
 * (getList, getSortedList, getDynamicList, getThreadsByStatus) read rows positionally and build
 * instances through the private row constructor. Instances are saved with write, which inserts
 * when newElement is set and otherwise updates by id, and are removed with delete. getFieldNames,
 * getFieldMethods and getFilterMethods describe the columns and the predefined queries by name and
 * by reflected Method. c_pool is set once at class load from the module registry and again
 * whenever moduleParameterWasUpdated or updatePoolName runs, so every later query uses the latest
 * value.
 */
package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.CmsException;
import com.britetro.core.BriteTro;
import com.britetro.dbpool.CmsIdGenerator;
import com.britetro.defaults.A_CmsContentDefinition;
import com.britetro.defaults.CmsFilterMethod;
import com.britetro.file.CmsObject;
import com.britetro.template.I_CmsContent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Each instance holds one row: the fields mirror the eight columns in table order, and newElement
 * decides whether write inserts or updates.
 */
public class listesThreadsContentDefinition
    extends A_CmsContentDefinition
    implements I_CmsContent {

    // flags
    private static final Integer C_FLAG_DAY = new Integer(0);
    /**
     * getDynamicList compares its flag with equals against C_FLAG_MONTH; any other value,
     * C_FLAG_DAY included, takes the day-range path.
     */
    private static final Integer C_FLAG_MONTH = new Integer(1);

    // Parameters
    private int m_id = -1;
    /**
     * Id of a row handled by listesChannelContentDefinition; getChannel, getStrChannel and
     * getChannelObject load that row on every call to resolve it.
     */
    private int m_channel = -1;
    /**
     * Stays null only after the no-argument constructor, so setDate must run before getDate or
     * write, which both call methods on it.
     */
    private GregorianCalendar m_date = null;
    private String m_sujet = "";
    private String m_message = "";
    /**
     * Index into C_STATES: 0 queued, 1 sending, 2 sent, 3 error; getEtat turns any other value,
     * such as 4 or -1, into "inconnu".
     */
    private int m_etat = 0;
    private String m_rapport = "";
    /**
     * Stored in the eighth column; C_NOT_LOCKED (-1) is a constant expression, so it can be used
     * here before its declaration further down.
     */
    private int m_lockstate = C_NOT_LOCKED;

    // Locale
    private static Locale m_locale = new Locale("Default", "" + Locale.getDefault());
    // States
    private static final String[] C_STATES = {
        "mis en queue",
        "en cours d'envoi",
        "envoy\u00e9",
        "erreur"};

    /**
     * Set only by the public field constructor; write clears it after a successful insert, so
     * later writes become updates.
     */
    private boolean newElement = false;

    // Datasource
    private static String c_pool = null;
    // Requêtes SQL
    private static final String C_SELECT_ALL = "select * from listes_threads";
    /**
     * The eight placeholders follow the column order id, channel, date, sujet, message, etat,
     * rapport, lockstate, the same positions every reader uses with getInt(1) to getInt(8).
     */
    private static final String C_INSERT_ENTRY =
        "insert into listes_threads values(?,?,?,?,?,?,?,?)";
    private static final String C_DELETE_ENTRY =
        "delete from listes_threads where ID = ?";

    // Only a COUNT in this query
    private static final String C_COUNT = "select count(*) from listes_threads";

    /**
     * Used by the loading constructor; id is the key, so at most one row is expected.
     */
    private static final String C_SELECT_ID =
        "select * from listes_threads where ID = ?";
    private static final String C_GET_ALL =
        "select * from listes_threads";

    /**
     * Id is bound last, as parameter 8, after the seven values being set.
     */
    private static final String C_UPDATE_ENTRY =
		"update listes_threads set  channel = ?,date = ?, sujet = ?, message = ?, etat = ?, rapport =?, lockstate = ? where id = ?";

    private static final String C_ORDER =
        "select * from listes_threads order by ? desc";

    /**
     * Counts the rows that belong to one channel id.
     */
    private static final String C_SELECT_CHANNEL_ID =
        "select count(*) from listes_threads where channel = ?";

    /**
     * Relies on a database month() function, so it matches the given month (1 to 12) in every
     * year, newest first.
     */
    private static final String C_SELECT_MONTH =
        "select * from listes_threads where month(date)= ? and channel = ? order by date desc";

    /**
     * BETWEEN includes both ends, so a start at 00:00:00 and an end at 23:59:59 cover one calendar
     * day.
     */
    private static final String C_SELECT_DAY = 
        "select * from listes_threads where (date between ? and ?) and (channel = ?)";

    /**
     * Has no row limit; getList stops reading after n rows instead.
     */
    private static final String C_SELECT_FIRST_N_OF_CHANNEL = 
        "select * from listes_threads where channel = ? order by date desc";

    /**
     * Selects by the numeric state that indexes C_STATES.
     */
    private static final String C_SELECT_BY_STATUS =
        "select * from listes_threads where etat = ?";
      
    /**
     * Writes only the state column, for updateEtat.
     */
    private static final String C_UPDATE_ETAT =
        "update listes_threads set  etat = ? where id = ?";

    /**
     * Writes only the report column, for updateRapport.
     */
    private static final String C_UPDATE_RAPPORT =
        "update listes_threads set  rapport = ? where id = ?";

    /**
     * Key passed to CmsIdGenerator.nextId so new rows of this table get their own id sequence.
     */
    public static final String C_TABLE_LISTETHREADS = "LISTES_THREADS";

    static {
		// This runs once at class load so c_pool is set before any query. A failed registry read
		// is logged and leaves c_pool null.
		try {
			// The cms argument is not read by moduleParameterWasUpdated, so null is enough here.
			moduleParameterWasUpdated(null);
		} catch(CmsException e) {
			A_BriteTro.log(A_BriteTro.C_BRITETRO_INFO, "listesThreadsContentDefinition.static :: " + e.toString());
		}
	}
	
	/**
	 * Reads the pool name from the module registry and passes it to listesAboContentDefinition, so
	 * both classes query the same pool.
	 */
	public static void moduleParameterWasUpdated(CmsObject cms) throws CmsException {
		c_pool = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "poolname");
		listesAboContentDefinition.updatePoolName(c_pool);
	}

    /**
     * Lock value stored for new entries.
     */
    public static final int C_NOT_LOCKED = -1;

    /**
     * Leaves every field at its default: id -1, m_date null and newElement false, so a later write
     * would take the update path.
     */
    public listesThreadsContentDefinition() {

    }

    /**
     * Loads one row by id; cms is not read. If no row matches, fields keep their defaults (id -1)
     * and m_date holds the current time. An SQLException is logged, not thrown.
     */
    public listesThreadsContentDefinition(
        CmsObject cms,
        Integer ID) throws Exception {
        m_date = new GregorianCalendar();

        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {

            // c_pool serves as the JDBC URL, so it must be set (by the static block or
            // updatePoolName) before any query.
            con = DriverManager.getConnection(c_pool);

            statement = con.prepareStatement(C_SELECT_ID);
            statement.setInt(1, ID.intValue());

            res = statement.executeQuery();
            if (res.next()) {
                m_id = res.getInt(1);
                m_channel = res.getInt(2);
                // The Timestamp is a java.util.Date, so the calendar takes its instant directly.
                m_date.setTime(res.getTimestamp(3));
                m_sujet = res.getString(4);
                m_message = res.getString(5);
                m_etat = res.getInt(6);
                m_rapport = res.getString(7);
                m_lockstate = res.getInt(8);
            }
        } catch (SQLException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.listesThreadsContentDefinition :: " + e.toString());
        } finally {

            // Each close is wrapped on its own, so a null object left by a failed earlier step, or
            // a failing close, cannot skip the closes after it.
            try {
                res.close();
            } catch (Exception e) {
            }
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Builds an entry that is not yet stored: the lock is reset and newElement is set so the first
     * write inserts it.
     */
    public listesThreadsContentDefinition(
        int channel,
        GregorianCalendar date,
        String sujet,
        String message,
        int etat,
        String rapport) {
        m_channel = channel;
        m_date = date;
        m_sujet = sujet;
        m_message = message;
        m_etat = etat;
        m_rapport = rapport;
        m_lockstate = C_NOT_LOCKED;
        this.newElement = true;
        try {
            // The id is drawn at once, before any write; if the generator fails the error is
            // logged and m_id stays -1.
            m_id = CmsIdGenerator.nextId(c_pool, C_TABLE_LISTETHREADS);
        } catch (CmsException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.listesThreadsContentDefinition :: " + e.toString());
        }

    }

    /**
     * Used only by the static finders, with values read positionally from a result row; newElement
     * stays false, so write updates the row.
     */
    private listesThreadsContentDefinition(
        int id,
        int channel,
        Timestamp date,
        String sujet,
        String message,
        int etat,
        String rapport,
        int lockstate) {
        m_id = id;
        m_channel = channel;
        m_sujet = sujet;
        m_message = message;
        m_etat = etat;
        m_rapport = rapport;
        m_date = new GregorianCalendar();
        // The calendar is set from a Date built from the timestamp's milliseconds.
        Date tmpDate = new Date(date.getTime());

        m_date.setTime(tmpDate);
        m_lockstate = lockstate;
    }

    public void write(CmsObject cms) throws Exception {
        Connection con = null;
        PreparedStatement statement = null;
        // Converted before the branch so the insert and the update store the same value.
        java.sql.Timestamp sqlDate = date2Timestamp(m_date);

        if (this.newElement) {
            try {
                con = DriverManager.getConnection(c_pool);
                statement = con.prepareStatement(C_INSERT_ENTRY);

                statement.setInt(1, m_id);
                statement.setInt(2, m_channel);
                statement.setTimestamp(3, sqlDate);
                statement.setString(4, m_sujet);
                statement.setString(5, m_message);
                statement.setInt(6, m_etat);
                statement.setString(7, m_rapport);
                statement.setInt(8, m_lockstate);

                statement.execute();
                // The flag is cleared only after the insert succeeds. If the insert fails, the
                // error is logged and thrown, and the next write tries the insert again with the
                // same id.
                this.newElement = false;
            } catch (Exception e) {
                A_BriteTro.log(
                    A_BriteTro.C_BRITETRO_INFO,
                    "listesThreadsContentDefinition.write :: " + e.toString());
                // Rethrown after logging so the caller knows the row was not stored.
                throw e;
            } finally {
                try {
                    statement.close();
                } catch (Exception e) {
                }
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        } else {
            // Existing rows go through update, which matches on m_id.
            update(cms, sqlDate);
        }
    }

    /**
     * Updates every stored column by id. If no row has that id, the statement changes nothing and
     * no error is raised; any other failure is logged and rethrown.
     */
    private void update(CmsObject cms, java.sql.Timestamp sqlDate) throws Exception {
        Connection con = null;
        PreparedStatement statement = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_UPDATE_ENTRY);
            statement.setInt(1, m_channel);
            statement.setTimestamp(2, sqlDate);
            statement.setString(3, m_sujet);
            statement.setString(4, m_message);
            statement.setInt(5, m_etat);
            statement.setString(6, m_rapport);
            statement.setInt(7, m_lockstate);
            statement.setInt(8, m_id);
            statement.execute();
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.update :: " + e.toString());
            throw e;
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Deletes this entry from the database
     */
    public void delete(CmsObject cms) {
        // Removes the row with m_id; unlike write, a failure is only logged and never reaches the
        // caller.
        Connection con = null;
        PreparedStatement statement = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_DELETE_ENTRY);
            statement.setInt(1, m_id);
            statement.execute();
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.delete :: " + e.toString());
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the pool name from the registry only when c_pool is still null, so cms must not be
     * null then; a registry error is swallowed and null is returned.
     */
    private static String getPoolName(CmsObject cms) {
        if (c_pool == null) {
            try {
                c_pool = cms.getRegistry().getModuleParameterString("com.britetro.modules.listes", "poolname");
            } catch (CmsException e) {
            }
        }

        return c_pool;
    }

    /**
     * Returns the public no-argument getters in the same order as getFieldNames (Channel to
     * getChannel, Date to getDate, and so on), so both vectors line up index by index. If one
     * lookup fails, the error is logged and the vector holds only the methods found before it.
     */
    public static Vector getFieldMethods(CmsObject cms) {
        Vector methods = new Vector();
        try {
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getChannel"));
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getDate"));
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getSujet"));
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getMessage"));
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getEtat"));
            methods.addElement(
                listesThreadsContentDefinition.class
                .getMethod("getRapport"));
        } catch (NoSuchMethodException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getFieldMethods :: " + e.toString());
        }
		
		return methods;
    }

    /**
     * Display names in the same order as getFieldMethods; they must stay aligned.
     */
    public static Vector getFieldNames(CmsObject cms) {

        Vector names = new Vector();

        names.addElement("Channel");
        names.addElement("Date");
        names.addElement("Sujet");
        names.addElement("Message");
        names.addElement("Etat");
        names.addElement("Rapport");
        return names;
    }

    /**
     * Builds one sort entry and then two entries per channel (latest rows, rows of the current
     * month); three channels give seven entries. It returns null when the channel list cannot be
     * read.
     */
    public static Vector getFilterMethods(CmsObject cms) {
        
		Vector filterMethods = new Vector();
        String showText = "";
        Integer actChannelId = null;
        Vector channels = null;
        GregorianCalendar actDate = new GregorianCalendar();
        // Calendar months are zero-based, so March gives 2 + 1 = 3, the 1 to 12 range that
        // getDynamicList and month() in SQL use.
        int actMonth = actDate.get(GregorianCalendar.MONTH) + 1;

        try {
            channels = listesChannelContentDefinition.getChannelList();
        } catch (CmsException e) {
            return null;
        }

        try {
            // Targets getSortedList(String), which sorts by date when given an empty or unknown
            // column name.
            showText = "Tous les envois tri\u00e9s par ...";
            filterMethods.addElement(
                new CmsFilterMethod(showText,
                    listesThreadsContentDefinition.class
                    .getMethod("getSortedList", new Class[] { String.class }),
                    new Object[] {  }));

        } catch (NoSuchMethodException e) {
            System.err.println(
                "Exception in listesThreadsContentDefinition.getFilterMethods(CmsObject)!"
                    + e.getMessage());
        }

        // Each channel contributes its display name as a label prefix and its numeric id as the
        // first query argument.
        for (int i = 0; i < channels.size(); i++) {
            showText = ((listesChannelContentDefinition) channels.elementAt(i)).getName();
            actChannelId = new Integer(((listesChannelContentDefinition) channels.elementAt(i)).getIntId());

            // getList parses its count from a string; an empty string fails to parse and becomes
            // -1, which returns every row of the channel.
            try {
                // les derniers du channel
                filterMethods.addElement(
                    new CmsFilterMethod(showText + ": les derniers enregistrements...",
                        listesThreadsContentDefinition.class
                        .getMethod("getList", new Class[] {
                                Integer.class, 
                                String.class }),
                        new Object[] {
                            actChannelId },
                        ""));
                // du mois en cours
                filterMethods.addElement(
                    new CmsFilterMethod(showText + ": Enregistrements du mois : ",
                        listesThreadsContentDefinition.class
                        .getMethod("getDynamicList", new Class[] {
                                Integer.class, 
                                Integer.class, 
                                String.class }),
                        new Object[] {
                            actChannelId,
                            C_FLAG_MONTH },
                            ""+actMonth));
            } catch (NoSuchMethodException e) {
                // should never be called
                A_BriteTro.log(
                    A_BriteTro.C_BRITETRO_INFO,
                    "listesThreadsContentDefinition.getFilterMethods :: " + e.toString());
            }
        }

        return filterMethods;
    }

    /**
     * Ce qui suit retourne les n derniers messages d'une liste spécifique
     */
    public static Vector getList(Integer channel, String stringN) {
        // n is the maximum number of rows; text that is not a number becomes -1. Example: "5"
        // returns up to the five newest entries of the channel, "0" returns none, "abc" returns
        // all.
        Vector list = new Vector();

        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;

        int i = 0;

        int n = -1;
        try {
            n = Integer.parseInt(stringN);
        } catch (NumberFormatException e) {
            n = -1;
        }

        try {

            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_SELECT_FIRST_N_OF_CHANNEL);
            statement.setInt(1, channel.intValue());
            res = statement.executeQuery();

            // The loop ends at the end of the result or once i reaches n; with n = -1, i never
            // equals n, so every row is read.
            while (res.next() && i != n) {
                list.addElement(
                    new listesThreadsContentDefinition(
                        res.getInt(1),
                        res.getInt(2),
                        res.getTimestamp(3),
                        res.getString(4),
                        res.getString(5),
                        res.getInt(6),
                        res.getString(7),
                        res.getInt(8)));
                i++;
            }
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getList :: " + e.toString());
        } finally {
            try {
                res.close();
            } catch (Exception e) {
            }
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
         * trie selon le paramètre
         * @return objects of type listesThreadsContentDefinition
         */
    public static Vector getSortedList(String str) {

        // Maps a column name to a fixed column and returns all rows sorted by it in descending
        // order. The input is trimmed and lowercased, so " Sujet " sorts by sujet and "État"
        // becomes "état", which maps to etat; empty or unknown names sort by date.
        Vector list = new Vector();

        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        // A null input becomes "" so trim and toLowerCase below can run.
        if (str == null || str == " ") {
            str = "";
        }
        str = str.trim().toLowerCase();

        try {
            con = DriverManager.getConnection(c_pool);
            String column;

            if (str.equals("")) {
                column = "date";
            } else if (str.equals("id")) {
                column = "id";
            } else if (str.equals("channel")) {
                column = "channel";
            } else if (str.equals("sujet")) {
                column = "sujet";
            } else if (
                str.equals("etat") || str.equals("\u00e9tat")) {
                    column = "etat";
            } else if (str.equals("date")){
                column = "date";
            }else {
                column = "date";
            }
            // a column name cannot be a bound parameter; it comes only from the fixed names above
            statement = con.prepareStatement("select * from listes_threads order by " + column + " desc");
            // Each row is read positionally in the table's column order, as in the other finders.
            res = statement.executeQuery();
            while (res.next()) {

                list.addElement(
                    new listesThreadsContentDefinition(
                        res.getInt(1),
                        res.getInt(2),
                        res.getTimestamp(3),
                        res.getString(4),
                        res.getString(5),
                        res.getInt(6),
                        res.getString(7),
                                res.getInt(8)));
            }

                // Returning inside try still runs the finally block, which closes the result,
                // statement and connection.
                return list;
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getSortedList :: " + e.toString());
        } finally {
            try {
                res.close();
            } catch (Exception e) {
            }
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }

        // Reached only after an exception, and returns whatever rows were read before it.
        return list;
    }


    /**
         * @return vector of template object to show Dynamic list
         */
    public static Vector getDynamicList(
        Integer channelId,
        Integer flag,
        String str)
        throws CmsException {

        // With C_FLAG_MONTH, str is a month number and the month query runs for channelId;
        // otherwise str is a medium-format date in m_locale, or blank for today, and rows of that
        // single day are returned.
        Vector list = new Vector();
        Timestamp day = null;
        GregorianCalendar dayEnd = new GregorianCalendar();

        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        int month = 1;
        if (flag.equals(C_FLAG_MONTH)) {
            try {
                month = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                A_BriteTro.log(
                    A_BriteTro.C_BRITETRO_INFO,
                    "listesThreadsContentDefinition.getDynamicList :: " + e.toString());
            }
            
            // Unparsable or out-of-range months fall back to January: "13" and "abc" both give 1.
            if (month <1|| month >12) month =1;
            
            
        } else if (str == null || str.equals("") || str.equals(" ")) {
            // With no date given, the range runs from midnight up to 23:59:59 today.
            try {
                // la date du jour
				dayEnd.set(GregorianCalendar.HOUR_OF_DAY, 0);
				dayEnd.set(GregorianCalendar.MINUTE, 0);
				dayEnd.set(GregorianCalendar.SECOND, 0);
				dayEnd.set(GregorianCalendar.MILLISECOND, 0);
                // The start is taken after the time fields are zeroed and before the end-of-day
                // fields are set, since the same calendar is reused for both ends.
                day = date2Timestamp(dayEnd);
				// Milliseconds stay 0 from above, so the range ends at 23:59:59.000 of today.
				dayEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
				dayEnd.set(GregorianCalendar.MINUTE, 59);
				dayEnd.set(GregorianCalendar.SECOND, 59);
            } catch (Exception e) {
                A_BriteTro.log(
                    A_BriteTro.C_BRITETRO_INFO,
                    "listesThreadsContentDefinition.getDynamicList :: " + e.toString());
            }
        } else {
            try {

                // The same string is parsed twice: once for the start at midnight, once for a
                // calendar that becomes 23:59:59 of that day. A ParseException is logged and not
                // thrown.
                day = shortString2sqlTimestamp(str);
                dayEnd = shortString2date(str);
				dayEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
				dayEnd.set(GregorianCalendar.MINUTE, 59);
				dayEnd.set(GregorianCalendar.SECOND, 59);
            } catch (ParseException e) {

                A_BriteTro.log(
                    A_BriteTro.C_BRITETRO_INFO,
                    "listesThreadsContentDefinition.getDynamicList :: " + e.toString());
            }
        }

        try {

            con = DriverManager.getConnection(c_pool);

            // The same flag test as above picks the statement, so the bound values match the path
            // that prepared them.
            if (flag.equals(C_FLAG_MONTH)) {
                statement = con.prepareStatement(C_SELECT_MONTH);
                statement.setInt(1, month);
                statement.setInt(2, channelId.intValue());
            } else {
                statement = con.prepareStatement(C_SELECT_DAY);
                statement.setTimestamp(1, day);
                // The end-of-day calendar is converted only here, after its time fields are set.
                statement.setTimestamp(2, date2Timestamp(dayEnd));
                statement.setInt(3, channelId.intValue());
            }
            res = statement.executeQuery();
            while (res.next()) {
                list.addElement(
                    new listesThreadsContentDefinition(
                        res.getInt(1),
                        res.getInt(2),
                        res.getTimestamp(3),
                        res.getString(4),
                        res.getString(5),
                        res.getInt(6),
                        res.getString(7),
                        res.getInt(8)));
            }
                // The finally block still closes the resources after this return.
                return list;
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getDynamicList :: " + e.toString());
        } finally {
            try {
                res.close();
            } catch (Exception e) {
            }
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
       
        return list;
    }


	
	/**
	 * Returns all entries whose state equals etat, for example 0 for queued entries; on error it
	 * returns whatever rows were read before it.
	 */
	public static Vector getThreadsByStatus (int etat) {
		
		Vector list = new Vector();

		Connection con = null;
		PreparedStatement statement = null;
		ResultSet res = null;
		
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_SELECT_BY_STATUS);
            statement.setInt(1, etat);
            res = statement.executeQuery();
            while (res.next()) {

                list.addElement(
                    new listesThreadsContentDefinition(
                        res.getInt(1),
                        res.getInt(2),
                        res.getTimestamp(3),
                        res.getString(4),
                        res.getString(5),
                        res.getInt(6),
                        res.getString(7),
                        res.getInt(8)));
            }
            return list;
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getThreadsByStatus :: " + e.toString());
        } finally {
            try {
                res.close();
            } catch (Exception e) {
            }
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }

        return list;
    }

		


    /**
     * Maps the stored state to its label, for example 2 to "envoyé"; any index outside 0 to 3
     * yields "inconnu".
     */
    public String getEtat() {
        try {
            return C_STATES[m_etat];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return "inconnu";
        }
    }

    /**
     * Loads the channel on each call, so each call hits the database; if loading throws, the error
     * is logged and an empty name is returned.
     */
    public String getChannel() {
        listesChannelContentDefinition temp = null;

        try {
            temp =
                new listesChannelContentDefinition(
                    null,
                    new Integer(m_channel));
        } catch (CmsException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getChannel :: " + e.toString());
        }

        return temp == null ? "" : temp.getName();
    }

    /**
     * Same lookup as getChannel but returns the channel object itself, or null when loading fails.
     */
    public listesChannelContentDefinition getChannelObject() {
        listesChannelContentDefinition temp = null;

        try {
            temp =
                new listesChannelContentDefinition(
                    null,
                    new Integer(m_channel));
        } catch (CmsException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getChannelObject :: " + e.toString());
        }

        return temp;
    }

    /**
     * Gives the same result as getChannel: the channel name, or an empty string on failure.
     */
    public String getStrChannel() {
        listesChannelContentDefinition temp = null;

        try {
            temp =
                new listesChannelContentDefinition(
                    null,
                    new Integer(m_channel));
        } catch (CmsException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.getStrChannel :: " + e.toString());
        }

        return temp == null ? "" : temp.getName();
    }

    /**
     * Formats date and time with the MEDIUM style of m_locale, the format that string2date parses
     * back.
     */
    public String getDate() {
        return date2string(m_date);
    }

    public String getMessage() {
		// Returns a fixed label instead of the body, so listings built from getFieldMethods show
		// it; getCompleteMessage returns the stored text.
		return "Affichage a l'edition du message";
    }

    public String getCompleteMessage() {
		
		return this.m_message;
	}

    /**
     * The row id, or -1 while it has not been loaded or generated.
     */
    public int getIntId() {
        return m_id;
    }

    public String getSujet() {
        return m_sujet;
    }

    public String getRapport() {
        return m_rapport;
    }

    public int getLockstate() {
        return m_lockstate;
    }

    /**
     * The numeric id as text, for example 42 gives "42".
     */
    public String getUniqueId(CmsObject cms) {
        return m_id + "";
    }

    /**
     * The setters change only the object in memory; write, updateEtat or updateRapport must follow
     * to store the change.
     */
    public void setLockstate(int lockstate) {
        this.m_lockstate = lockstate;
    }

    public void setSujet(String sujet) {
        this.m_sujet = sujet;
    }

    public void setMessage(String message) {
        this.m_message = message;
    }

    public void setDate(GregorianCalendar date) {
        this.m_date = date;
    }

    public void setChannel(int channel) {
        this.m_channel = channel;
    }

    public void setEtat(int etat) {
        this.m_etat = etat;
    }

    public void setRapport(String rapport) {
        this.m_rapport = rapport;
    }

    /**
     * Reports that entries of this type cannot be locked.
     */
    public static boolean isLockable() {
        return false;
    }

    // writes the current state of this entry; the arguments are not used
    public void updateEtat(int id, int etat) throws CmsException {
        
        // Stores only the current m_etat for m_id, so setEtat must come first. Failures are logged
        // and not thrown.
        Connection con = null;
        PreparedStatement stat = null;

        try {
            con = DriverManager.getConnection(c_pool);
            stat = con.prepareStatement(C_UPDATE_ETAT);
            stat.setInt(1, this.m_etat);
            stat.setInt(2, this.m_id);
            stat.executeUpdate();
            
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.updateEtat :: " + e.toString());
        } finally {
            try {
                stat.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    // writes the current report of this entry; the arguments are not used
    public void updateRapport (int id, String rapport) throws CmsException {
    
        // Stores only the current m_rapport for m_id, so setRapport must come first. Failures are
        // logged and not thrown.
        Connection con = null;
        PreparedStatement stat = null;

        try {
            con = DriverManager.getConnection(c_pool);
            stat = con.prepareStatement(C_UPDATE_RAPPORT);
            stat.setString(1, this.m_rapport);
            stat.setInt(2, this.m_id);
            stat.executeUpdate();
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesThreadsContentDefinition.updateRapport :: " + e.toString());
        } finally {
            try {
                stat.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }


//
//UTILS
//

    public static String date2string(GregorianCalendar cal) {
        // Date and time in MEDIUM style for m_locale; each call builds a new DateFormat, so calls
        // do not share a formatter between threads.
        DateFormat df =
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                m_locale);
        return df.format(cal.getTime());
    }

    /**
     * Date only, MEDIUM style; this is the format the day path of getDynamicList parses.
     */
    public static String date2shortString(GregorianCalendar cal) {
        DateFormat df =
            DateFormat.getDateInstance(DateFormat.MEDIUM, m_locale);
        return df.format(cal.getTime());
    }

    /**
     * Inverse of date2string; a text that does not match the format throws ParseException to the
     * caller.
     */
    public static GregorianCalendar string2date(String sDate)
        throws ParseException {
        GregorianCalendar ret = new GregorianCalendar();
        DateFormat df =
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                m_locale);
        Date date = df.parse(sDate);
        ret.setTime(date);
        return ret;
    }

    /**
     * Parses a MEDIUM date with no time, so the calendar is set to midnight of that day.
     */
    public static GregorianCalendar shortString2date(String sDate)
        throws ParseException {
        GregorianCalendar ret = new GregorianCalendar();
        DateFormat df =
            DateFormat.getDateInstance(DateFormat.MEDIUM, m_locale);
        Date date = df.parse(sDate);
        ret.setTime(date);
        return ret;
    }

    /**
     * Same parse as string2date, returned as an SQL Timestamp with the same milliseconds.
     */
    public static Timestamp string2sqlTimestamp(String sDate)
        throws ParseException {

        DateFormat df =
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.MEDIUM,
                m_locale);
        Date uDate = df.parse(sDate);
        Timestamp sqlTimestamp = new Timestamp(uDate.getTime());
        return sqlTimestamp;
    }

    /**
     * Same parse as shortString2date, returned as a Timestamp at midnight of that day.
     */
    public static Timestamp shortString2sqlTimestamp(String sDate)
        throws ParseException {

        DateFormat df =
            DateFormat.getDateInstance(DateFormat.MEDIUM, m_locale);
        Date uDate = df.parse(sDate);
        Timestamp sqlTimestamp = new Timestamp(uDate.getTime());
        return sqlTimestamp;
    }

    /**
     * Keeps the calendar's instant to the millisecond; a null calendar throws
     * NullPointerException.
     */
    public static Timestamp date2Timestamp(GregorianCalendar gDate) {
        Date date = gDate.getTime();
        return new Timestamp(date.getTime());
    }

	
	/**
	 * Replaces the shared pool name used by every later query of this class.
	 */
	public static void updatePoolName (String pool) {
		c_pool = pool;
	}

    /**
     * Clears the online element cache, then sends an HTTP request with _clearcache=all to the same
     * server name and servlet path as the current request. The response stream is opened but not
     * read; URL and I/O errors are printed to standard error.
     */
    private void clearcache(CmsObject cms) {

        cms.getOnlineElementCache().clearCache();
        URL url = null;
        URLConnection urlConnection = null;
         
        // Both casts require the original request to be an HttpServletRequest; anything else
        // throws ClassCastException.
        String servletPath =((HttpServletRequest) cms.getRequestContext().getRequest().getOriginalRequest()).getServletPath();	
        String serverName =((HttpServletRequest) cms.getRequestContext().getRequest().getOriginalRequest()).getServerName();	
		
        try {

            url = new URL("http://" + serverName+ servletPath+"/system/workplace/action/login.html?_clearcache=all");
            urlConnection = url.openConnection();
            urlConnection.connect();
            urlConnection.getInputStream();

        } catch (MalformedURLException e) {
            System.err.println("Exception1: " + e.getMessage());

        } catch (IOException e) {
            System.err.println("Exception2: " + e.getMessage());
        }
    }

}
