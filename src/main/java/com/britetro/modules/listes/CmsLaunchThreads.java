package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.CmsException;
import com.britetro.core.I_CmsConstants;
import com.britetro.core.I_CmsCronJob;
import com.britetro.file.CmsObject;

/**
 * Classe permettant la mise en place d'un cron-job au sein de l'application BriteTro.
 */

public class CmsLaunchThreads implements I_CmsConstants, I_CmsCronJob {

public CmsLaunchThreads(){}
 
	/**
	 * Cron entry point that runs one synchronous pass over the pending threads. The returned
	 * string is only a status text and does not reflect how the sends went.
	 */
	public String launch(CmsObject cms, String parameters) throws CmsException {
		// Appel de la methode d'envoi de mails
		
			A_BriteTro.log("britetro_info","CmsLaunchThreads::launch() ");
			EnvoiListeDiffusion ELD = new EnvoiListeDiffusion();
			ELD.traiteListesDiffusion();
			A_BriteTro.log("britetro_info","CmsLaunchThreads:: Apres Objet EnvoiListeDiffusion instanci\u00e9 (hors workplace)");

		return "Sortie fonction launch";
	}
}
