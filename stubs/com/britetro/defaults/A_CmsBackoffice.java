/*
 * Stand-in for the BriteTro CMS (host program): the base of the backoffices, with the calls that
 * the CMS makes for a backoffice's edit and insert pages.
 */
package com.britetro.defaults;

import com.britetro.core.CmsException;
import com.britetro.file.CmsObject;
import com.britetro.template.A_CmsXmlContent;
import com.britetro.workplace.CmsWorkplaceDefault;
import com.britetro.workplace.CmsXmlWpTemplateFile;

import java.util.Hashtable;

public abstract class A_CmsBackoffice extends CmsWorkplaceDefault {

    public abstract String getCreateUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception;

    public abstract String getEditUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception;

    public abstract byte[] getContentNew(CmsObject cms, CmsXmlWpTemplateFile template, String elementName, Hashtable parameters, String templateSelector) throws CmsException;

    public abstract byte[] getContentEdit(CmsObject cms, CmsXmlWpTemplateFile template, String elementName, Hashtable parameters, String templateSelector) throws CmsException;
}
