/* Stand-in for the BriteTro CMS (host program): its constants; the module uses none of them. */
package com.britetro.core;

public interface I_CmsConstants {
}
