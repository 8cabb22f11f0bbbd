/* Stand-in for the BriteTro CMS (host program): the base of its workplace classes. */
package com.britetro.workplace;

import com.britetro.core.CmsException;
import com.britetro.file.CmsObject;
import com.britetro.template.CmsXmlTemplateFile;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class CmsWorkplaceDefault {

    /** The template's section named by templateSelector ("default" when null), filled with its data. */
    public byte[] startProcessing(CmsObject cms, CmsXmlTemplateFile template, String elementName,
                                  Hashtable parameters, String templateSelector) throws CmsException {
        String section = template.getProcessedSection(templateSelector == null ? "default" : templateSelector);
        return section.getBytes(StandardCharsets.UTF_8);
    }
}
