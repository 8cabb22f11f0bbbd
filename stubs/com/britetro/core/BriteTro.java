/* Stand-in for the BriteTro CMS (host program): the entry to its registry. */
package com.britetro.core;

public class BriteTro {

    private static final CmsRegistry c_registry = new CmsRegistry();

    public static CmsRegistry getRegistry() {
        return c_registry;
    }
}
