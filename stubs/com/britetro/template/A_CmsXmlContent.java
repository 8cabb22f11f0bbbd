/* Stand-in for the BriteTro CMS (host program): the base of its template documents. */
package com.britetro.template;

public abstract class A_CmsXmlContent {
}
