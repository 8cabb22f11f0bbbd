/*
 * Maps one row of listes_abo to an object and back over plain JDBC. Every database method opens
 * its own connection from the pool name held in c_pool and closes it in a finally block before
 * returning. A subscriber is loaded by id, built from fields and inserted with writeAutoIncrement,
 * or read row by row by getList. read fills the fields from a result row in the column order of
 * the select queries, and setValues binds them in the order of the insert and update columns. Date
 * text comes from listesThreadsContentDefinition, and the channel name comes from
 * listesChannelContentDefinition.
 */
package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.BriteTro;
import com.britetro.core.CmsException;
import com.britetro.file.CmsObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Un abonné d'un canal : email, prénom, nom, texte libre et date d'inscription, dans la table
 * listes_abo.
 */
public class listesAboContentDefinition {

    // Parameters
    private int m_id = -1;
    /**
     * Empty strings rather than null, so a subscriber whose id matches no row still gives text
     * from its getters.
     */
    private String m_email = "";
    private String m_prenom = "";
    private String m_nom = "";
    private String m_text = "";
    /**
     * Set by every constructor. The id constructor starts from the current time, the field
     * constructor takes the caller's calendar, and read takes the row's timestamp.
     */
    private GregorianCalendar m_date = null;
    /**
     * -1 until set; getChannel looks this id up in listes_channel to return the channel's name.
     */
    private int m_channel = -1;

    // Datasource : le même pool que listesThreadsContentDefinition, qui le met à jour
    private static String c_pool = null;
    // Requêtes SQL
    private static final String C_SELECT_ID =
        "select id, email, prenom, nom, text, date, channel from listes_abo where id = ?";
    /**
     * Ordered by id, so getList's limit n keeps the n lowest ids of the channel.
     */
    private static final String C_SELECT_CHANNEL =
        "select id, email, prenom, nom, text, date, channel from listes_abo where channel = ? order by id";
    /**
     * The id is left out and given by the database; writeAutoIncrement reads it back as a
     * generated key.
     */
    private static final String C_INSERT_ENTRY =
        "insert into listes_abo (email, prenom, nom, text, date, channel) values(?,?,?,?,?,?)";
    /**
     * Its first six parameters match the insert's, so setValues serves both statements; the
     * seventh is the id.
     */
    private static final String C_UPDATE_ENTRY =
        "update listes_abo set email = ?, prenom = ?, nom = ?, text = ?, date = ?, channel = ? where id = ?";
    private static final String C_COUNT_EMAIL =
        "select count(*) from listes_abo where email = ?";
    /**
     * Matches on the email alone, across every channel.
     */
    private static final String C_DELETE_EMAIL =
        "delete from listes_abo where email = ?";

    static {
        // Runs once when the class loads. If the registry lookup fails, the error is only logged
        // and c_pool stays null until updatePoolName sets it, so queries made before then have no
        // pool to connect to.
        try {
            c_pool = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "poolname");
        } catch (CmsException e) {
            A_BriteTro.log(A_BriteTro.C_BRITETRO_INFO, "listesAboContentDefinition.static :: " + e.toString());
        }
    }

    /**
     * Replaces the pool for every later call in this class; a call that already holds a connection
     * keeps it.
     */
    public static void updatePoolName(String pool) {
        c_pool = pool;
    }

    /**
     * Charge l'abonné de cet id. Sans ligne de cet id, les champs gardent leurs valeurs par défaut
     * (id -1, date courante).
     */
    public listesAboContentDefinition(CmsObject cms, Integer id) {
        // Set before the query so that, when no row has this id, the date is the current time
        // rather than null.
        m_date = new GregorianCalendar();
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_SELECT_ID);
            statement.setInt(1, id.intValue());
            res = statement.executeQuery();
            // Only the first row is read. No row leaves every field at its default, with m_id
            // still -1.
            if (res.next()) {
                read(res);
            }
        } catch (SQLException e) {
            // Errors are only logged, so a caller can't tell a failed load from a missing id: both
            // leave m_id at -1.
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.listesAboContentDefinition :: " + e.toString());
        } finally {
            // Each close has its own try, so a resource left null by an earlier failure, or a
            // close that throws, doesn't stop the others from being closed.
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
     * Un nouvel abonné ; son id est donné par la base à writeAutoIncrement.
     */
    public listesAboContentDefinition(String email, String prenom, String nom, String text, GregorianCalendar date, int channel) {
        m_email = email;
        m_prenom = prenom;
        m_nom = nom;
        m_text = text;
        m_date = date;
        m_channel = channel;
    }

    /**
     * Used by getList to build one subscriber per row of an already open result set, with no query
     * of its own.
     */
    private listesAboContentDefinition(ResultSet res) throws SQLException {
        read(res);
    }

    /**
     * Column indexes follow the select lists of C_SELECT_ID and C_SELECT_CHANNEL: id, email,
     * prenom, nom, text, date, channel. Changing the column order of either query means changing
     * this method too.
     */
    private void read(ResultSet res) throws SQLException {
        m_id = res.getInt(1);
        m_email = res.getString(2);
        m_prenom = res.getString(3);
        m_nom = res.getString(4);
        m_text = res.getString(5);
        m_date = new GregorianCalendar();
        // A new calendar for each row, set from the stored timestamp, so no two subscribers share
        // one calendar object.
        m_date.setTime(res.getTimestamp(6));
        m_channel = res.getInt(7);
    }

    /**
     * Binds parameters one to six in the column order shared by the insert and the update; write
     * then adds the id as parameter seven.
     */
    private void setValues(PreparedStatement statement) throws SQLException {
        statement.setString(1, m_email);
        statement.setString(2, m_prenom);
        statement.setString(3, m_nom);
        statement.setString(4, m_text);
        statement.setTimestamp(5, listesThreadsContentDefinition.date2Timestamp(m_date));
        statement.setInt(6, m_channel);
    }

    /**
     * Met à jour l'abonné par son id. Une erreur est journalisée puis levée.
     */
    public void write(CmsObject cms) throws Exception {
        Connection con = null;
        PreparedStatement statement = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_UPDATE_ENTRY);
            setValues(statement);
            // The where clause takes the id loaded by the id constructor or set by
            // writeAutoIncrement.
            statement.setInt(7, m_id);
            statement.executeUpdate();
        } catch (SQLException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.write :: " + e.toString());
            // Rethrown after logging so that the caller learns the update failed.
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
     * Insère l'abonné ; m_id prend l'id donné par la base. Une erreur est journalisée puis levée.
     */
    public void writeAutoIncrement(CmsObject cms) throws Exception {
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {
            con = DriverManager.getConnection(c_pool);
            // RETURN_GENERATED_KEYS asks the driver for the new id, which is read just below.
            statement = con.prepareStatement(C_INSERT_ENTRY, Statement.RETURN_GENERATED_KEYS);
            setValues(statement);
            statement.executeUpdate();
            res = statement.getGeneratedKeys();
            // If the driver returns no key, m_id keeps its previous value, which is -1 for a new
            // subscriber.
            if (res.next()) {
                m_id = res.getInt(1);
            }
        } catch (SQLException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.writeAutoIncrement :: " + e.toString());
            // Callers receive the SQLException; m_id then keeps the value it had before the call.
            throw e;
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
    }

    /**
     * Les abonnés du canal, par id. n se lit comme dans listesThreadsContentDefinition.getList :
     * un texte qui n'est pas un nombre donne tous les abonnés, "5" les cinq premiers.
     */
    public static Vector getList(Integer channel, String stringN) {
        Vector list = new Vector();
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        int i = 0;
        // n is the row limit, and -1 stands for no limit.
        int n = -1;
        try {
            // For example, "5" gives n = 5. A text such as "tous", or null, raises
            // NumberFormatException and gives -1.
            n = Integer.parseInt(stringN);
        } catch (NumberFormatException e) {
            n = -1;
        }
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_SELECT_CHANNEL);
            statement.setInt(1, channel.intValue());
            res = statement.executeQuery();
            // The loop stops when the rows run out or when i reaches n. Because i counts up from
            // 0, a negative n is never reached and every row is read, while "0" reads none. With n
            // = 2 and five rows, i goes 0, 1, 2, and two subscribers are kept.
            while (res.next() && i != n) {
                list.addElement(new listesAboContentDefinition(res));
                i++;
            }
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.getList :: " + e.toString());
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

    public static boolean emailAlreadyExists(String email) {
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_COUNT_EMAIL);
            statement.setString(1, email);
            res = statement.executeQuery();
            // count(*) always yields one row, and next() only guards the read. The method returns
            // from inside the try, and the finally block still closes the resources.
            return res.next() && res.getInt(1) > 0;
        } catch (Exception e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.emailAlreadyExists :: " + e.toString());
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
        // Reached only when the query failed, so an error counts as no existing address.
        return false;
    }

    /**
     * Supprime de tous les canaux les abonnés de cet email. Une erreur est journalisée puis levée.
     */
    public static void delete(String email) throws SQLException {
        Connection con = null;
        PreparedStatement statement = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_DELETE_EMAIL);
            statement.setString(1, email);
            // Every row with this email is removed, whatever its channel. An address with no row
            // is not an error.
            statement.executeUpdate();
        } catch (SQLException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.delete :: " + e.toString());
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

    // même règle que Utils.checkEmail
    public static boolean checkEmail(String email) {
        return Utils.checkEmail(email);
    }

    // même format que les envois (listesThreadsContentDefinition)
    public static GregorianCalendar string2date(String sDate) throws ParseException {
        return listesThreadsContentDefinition.string2date(sDate);
    }

    public static String date2string(GregorianCalendar cal) {
        return listesThreadsContentDefinition.date2string(cal);
    }

    public String getEmail() {
        return m_email;
    }

    public String getPrenom() {
        return m_prenom;
    }

    public String getNom() {
        return m_nom;
    }

    public String getText() {
        return m_text;
    }

    /**
     * Returns the date as text in the threads' format rather than the calendar itself.
     */
    public String getDate() {
        return date2string(m_date);
    }

    public String getChannel() {
        // le nom du canal, comme listesThreadsContentDefinition.getChannel
        listesChannelContentDefinition temp = null;
        try {
            // Queries listes_channel on each call, because nothing is cached. A channel id with no
            // row gives an empty name.
            temp = new listesChannelContentDefinition(null, new Integer(m_channel));
        } catch (CmsException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesAboContentDefinition.getChannel :: " + e.toString());
        }
        return temp.getName();
    }

    public void setEmail(String email) {
        m_email = email;
    }

    public void setPrenom(String prenom) {
        m_prenom = prenom;
    }

    public void setNom(String nom) {
        m_nom = nom;
    }

    public void setText(String text) {
        m_text = text;
    }

    /**
     * The calendar is kept by reference, so later changes to the caller's object also change this
     * subscriber's date.
     */
    public void setDate(GregorianCalendar date) {
        m_date = date;
    }

    public void setChannel(int channel) {
        m_channel = channel;
    }
}
