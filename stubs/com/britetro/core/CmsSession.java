/* Stand-in for the BriteTro CMS (host program): a user's session, held in memory. */
package com.britetro.core;

import java.util.Hashtable;

public class CmsSession implements I_CmsSession {

    private final Hashtable m_values = new Hashtable();

    public void putValue(String name, Object value) {
        m_values.put(name, value);
    }
}
