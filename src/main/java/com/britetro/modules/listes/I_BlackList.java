package com.britetro.modules.listes;

/**
 * Interface contenant les adresses définies par l'utilisateur dans le but de ne pas envoyer le mail.
 */

public interface I_BlackList
{
	/**
	 * Addresses that never receive a list mail. An empty array makes sendToList skip the blacklist
	 * check.
	 */
	public static final String [] BLACKLIST ={"adresse.bloquee@exemple.example"}; 	
}
