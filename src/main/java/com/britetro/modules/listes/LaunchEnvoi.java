package com.britetro.modules.listes;

import com.britetro.core.CmsException;
import com.britetro.file.CmsObject;
import com.britetro.workplace.CmsWorkplaceDefault;

/**
 * Permet de lancer l'envoi (cron-job, mais peut être utilisé pour test)
 */

public class LaunchEnvoi extends CmsWorkplaceDefault {

  public LaunchEnvoi() {}

  /**
   * Runs the same pass as CmsLaunchThreads.launch, reachable as a workplace class. cms and
   * parameters are unused.
   */
  public String launch(CmsObject cms, String parameters) throws CmsException
  {
		EnvoiListeDiffusion ELD = new EnvoiListeDiffusion();
		ELD.traiteListesDiffusion();

		return "Cron : envoi des listes de diffusion";
	}
}
