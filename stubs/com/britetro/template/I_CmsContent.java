/* Stand-in for the BriteTro CMS (host program): the mark of a content that lists can show. */
package com.britetro.template;

public interface I_CmsContent {
}
