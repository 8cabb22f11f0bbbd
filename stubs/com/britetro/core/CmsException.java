/* Stand-in for the BriteTro CMS (host program): its checked exception. */
package com.britetro.core;

public class CmsException extends Exception {

    public CmsException(String message) {
        super(message);
    }
}
