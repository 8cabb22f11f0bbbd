/*
 * Stand-in for the BriteTro CMS (host program): its id generator. The key names the table
 * (LISTES_THREADS for listes_threads), and the next id is one more than the largest id stored.
 */
package com.britetro.dbpool;

import com.britetro.core.CmsException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CmsIdGenerator {

    public static int nextId(String pool, String key) throws CmsException {
        // the key is a constant of the calling class, never user input
        String sql = "select max(id) from " + key.toLowerCase();
        try (Connection con = DriverManager.getConnection(pool);
             Statement statement = con.createStatement();
             ResultSet res = statement.executeQuery(sql)) {
            res.next();
            return res.getInt(1) + 1;
        } catch (SQLException e) {
            throw new CmsException("CmsIdGenerator.nextId :: " + e);
        }
    }
}
