/* Stand-in for the BriteTro CMS (host program): the base of the content definitions. */
package com.britetro.defaults;

public abstract class A_CmsContentDefinition {
}
