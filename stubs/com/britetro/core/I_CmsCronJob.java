/* Stand-in for the BriteTro CMS (host program): a job that its cron starts. */
package com.britetro.core;

import com.britetro.file.CmsObject;

public interface I_CmsCronJob {

    String launch(CmsObject cms, String parameters) throws CmsException;
}
