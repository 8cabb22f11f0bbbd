package com.britetro.modules.listes;

import com.britetro.core.CmsException;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cette classe a pour objet le traitement du processus d'envoi des mails pour les listes de diffusion. La classe se charge
 * de préparer les paquets de mails aux fins de fractionner les envois par tranches, et lance les envois.
 * Actions :
 * 1) traiteListesDiffusion() : on cherche tous les threads dont le statut est 0 (c'est-à-dire envois non commencés). Pour chacun de
 * ces threads, on assigne à chacun le statut 1 , indiquant ainsi qu'ils traitent : de sorte qu'un nouvel appel au cron-job ne rende pas à
 * nouveau visibles ces threads pour relance d'envoi.
 * 2) traiteMails() : cette fonction prend le message à expédier (i.e. le newsletter), et recherche ensuite les emails des abonnés du canal.
 * 3) sendToList() : on écarte les emails de la blacklist, on crée les paquets d'emails, et on lance alors l'envoi des paquets.
 */
public class EnvoiListeDiffusion
	{
  	/**
  	 * State for the thread currently being processed: tabEmails and the m_ fields are overwritten
  	 * for each thread handled by traiteListesDiffusion.
  	 */
  	Vector vEmails = new Vector();
		String [] tabEmails = null;
		
		//Variables d'appel pour l'envoi
		int m_id=0;
		String m_sujet = new String();
		String strDate = new String();
		String m_message=new String();
		String strChannel = new String();

	public EnvoiListeDiffusion(){}
	
	/**
	 * Handles every thread with status 0. Each one is set to status 1 before sending, so a later
	 * cron run does not pick it up again.
	 */
	public void traiteListesDiffusion()
	{
		// Recherche de messages à traiter : etat = 0
		Vector vThreads = listesThreadsContentDefinition.getThreadsByStatus(0);

		try{
		Utils.log("Envois en cours : " + vThreads.size());
		}catch(FileNotFoundException e){}

		
		for(int i=0;i<vThreads.size();i++)
		{
			// en traitement : etat = 1

			listesThreadsContentDefinition lTCD = (listesThreadsContentDefinition)vThreads.elementAt(i);
			m_id = lTCD.getIntId();
			try{
			Utils.log("Mise a jour en statut 1 pour l'envoi n\u00b0 : " + i);
			}catch(FileNotFoundException e){}
			lTCD.setEtat(1);
			// A failed status update is ignored, and the send still goes ahead.
			try{lTCD.updateEtat(m_id,1);}catch(CmsException e){}
			traiteMails(lTCD);
		}
	}

	public void traiteMails(listesThreadsContentDefinition lTCD)
	{
		m_sujet = lTCD.getSujet();
		strDate = lTCD.getDate();
		m_message = lTCD.getCompleteMessage();
		strChannel = lTCD.getStrChannel();

		// Liste des abonnés du canal
			listesChannelContentDefinition channel = lTCD.getChannelObject();
			// The second argument of getList is required; "-1" asks for every subscriber.
			Vector v_abo = listesAboContentDefinition.getList(new Integer(channel.getIntId()),"-1");
			tabEmails = new String[v_abo.size()];
			for(int j=0;j<v_abo.size();j++)
			{
				listesAboContentDefinition abonne = (listesAboContentDefinition)v_abo.elementAt(j);
				String abo_email = abonne.getEmail();
				vEmails.addElement(abo_email);
				tabEmails[j] = abo_email;
			}

		// Envoi à la liste

		sendToList(lTCD);
	}

	public void sendToList(listesThreadsContentDefinition lTCD)
	{
		// Empty from and host are passed on. Envoi's thread constructor ignores them and uses its
		// static from and host.
		String from = "";
		String hote = "";
		
		try{
			Utils.log("EnvoiListeDiffusion.sendToList :: PARAMETRE HOTE ET FROM MIS A NULL !!");
			}catch(Exception e){}
		
		boolean debug = false;

		String [] tabEmailsNonBlacklistes;
		
		// The blacklist check is skipped when the list is empty. Otherwise only addresses that
		// checkBlackListed maps to "true" are kept, in their original order.
		if(I_BlackList.BLACKLIST.length > 0)
		{
			Hashtable ht = Utils.checkBlackListed(tabEmails);
			Vector vDestinataires = new Vector();
			for(int i=0;i<tabEmails.length;i++)
			{
				String autorise = (String)ht.get(tabEmails[i]);
				if(autorise.equals("true"))
				{
					vDestinataires.addElement(tabEmails[i]);
				}
				else
				{
					try{
					Utils.log("L'email : " + tabEmails[i] + " appartient a la blacklist. Il ne recevra pas le message.");
					}catch(FileNotFoundException e){}
					// On ne fait rien (on ne l'ajoute pas dans la liste de destinataires)
				}
			}
			
			// Nouvelle liste de destinataires :
			String [] to_accepte = new String [vDestinataires.size()];
			
			for(int j=0;j<vDestinataires.size();j++)
			{
				to_accepte[j] = (String)vDestinataires.elementAt(j);
			}
			tabEmailsNonBlacklistes = to_accepte;
		}
		else
		{
			tabEmailsNonBlacklistes = tabEmails;
		}
		
		// Utils.splitTableau cuts the recipient list into packets using this size, and each packet
		// is sent as one message.
		int tabSize = Utils.getNbPaquetsEmail();
		ThreadEnvoi threadEnvoi = new ThreadEnvoi(m_id,tabEmailsNonBlacklistes,from,m_sujet,m_message,debug,hote,tabSize,lTCD);	
		
		String res = threadEnvoi.launchMails_FOR(); // Eventuellement Utiliser un thread plutôt que la classique boucle for()
		
		// Mise à jour du rapport
		threadEnvoi.majRapport(res);
	}
}
