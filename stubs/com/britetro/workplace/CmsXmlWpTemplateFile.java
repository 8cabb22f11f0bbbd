/* Stand-in for the BriteTro CMS (host program): a template file of the workplace. */
package com.britetro.workplace;

import com.britetro.core.CmsException;
import com.britetro.template.CmsXmlTemplateFile;

public class CmsXmlWpTemplateFile extends CmsXmlTemplateFile {

    public CmsXmlWpTemplateFile(String filename) throws CmsException {
        super(filename);
    }
}
