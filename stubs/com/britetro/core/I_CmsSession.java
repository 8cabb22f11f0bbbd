/* Stand-in for the BriteTro CMS (host program): a user's session. */
package com.britetro.core;

public interface I_CmsSession {

    void putValue(String name, Object value);
}
