/*
 * Loads channels of listes_channel by name, by id or all at once, each time on a fresh JDBC
 * connection. The pool name is read from the registry when the class loads. Both public
 * constructors go through load, which binds the key with setObject, so the same code serves the
 * name query and the id query. getChannelList builds each entry straight from its row through the
 * private constructor. A missing row, or a logged SQL error, leaves the id at -1 and the name
 * empty.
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
import java.util.Vector;

/**
 * Un canal (liste de diffusion) : son id et son nom, dans la table listes_channel.
 */
public class listesChannelContentDefinition {

    /**
     * -1 marks a channel that was not found. Callers that only read the name then get an empty
     * text.
     */
    private int m_id = -1;
    private String m_name = "";

    // Datasource
    private static String c_pool = null;
    // Requêtes SQL
    private static final String C_SELECT_NAME =
        "select id, name from listes_channel where name = ?";
    private static final String C_SELECT_ID =
        "select id, name from listes_channel where id = ?";
    /**
     * Sorted by name, so getChannelList returns the channels in the database's collation order.
     */
    private static final String C_SELECT_ALL =
        "select id, name from listes_channel order by name";

    static {
        // Read once when the class loads. This class has no setter for the pool, so a failed
        // lookup leaves c_pool null for as long as the class is loaded.
        try {
            c_pool = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "poolname");
        } catch (CmsException e) {
            A_BriteTro.log(A_BriteTro.C_BRITETRO_INFO, "listesChannelContentDefinition.static :: " + e.toString());
        }
    }

    /**
     * Le canal de ce nom. Un nom inconnu laisse l'id à -1.
     */
    public listesChannelContentDefinition(String name) {
        load(C_SELECT_NAME, name);
    }

    /**
     * Le canal de cet id. Un id inconnu laisse l'id à -1 et le nom vide.
     */
    public listesChannelContentDefinition(CmsObject cms, Integer id) throws CmsException {
        load(C_SELECT_ID, id);
    }

    private listesChannelContentDefinition(int id, String name) {
        m_id = id;
        m_name = name;
    }

    private void load(String query, Object key) {
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(query);
            // setObject lets the driver choose the SQL type from the key: a String for the name
            // query, an Integer for the id query.
            statement.setObject(1, key);
            res = statement.executeQuery();
            // Only the first matching row is used. With two channels of one name, the database
            // decides which one comes first.
            if (res.next()) {
                m_id = res.getInt(1);
                m_name = res.getString(2);
            }
        } catch (SQLException e) {
            // Errors are logged and not rethrown, so a lookup that failed looks the same as one
            // that found nothing.
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesChannelContentDefinition.load :: " + e.toString());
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
     * Tous les canaux, par nom.
     */
    public static Vector getChannelList() throws CmsException {
        Vector list = new Vector();
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet res = null;
        try {
            con = DriverManager.getConnection(c_pool);
            statement = con.prepareStatement(C_SELECT_ALL);
            res = statement.executeQuery();
            while (res.next()) {
                list.addElement(new listesChannelContentDefinition(res.getInt(1), res.getString(2)));
            }
        } catch (SQLException e) {
            A_BriteTro.log(
                A_BriteTro.C_BRITETRO_INFO,
                "listesChannelContentDefinition.getChannelList :: " + e.toString());
            // Unlike load, a failure here is both logged and rethrown, wrapped in a CmsException
            // that carries the SQL message.
            throw new CmsException("listesChannelContentDefinition.getChannelList :: " + e.toString());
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
        // Reached only on success; an empty table gives an empty Vector.
        return list;
    }

    public int getIntId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }
}
