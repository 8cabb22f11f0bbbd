package com.britetro.modules.listes;

import com.britetro.core.CmsException;

import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * L'objet de cette classe est de lancer l'envoi des mails par paquets.
 * 
 * Actions :
 * 1) constructeur : instanciation (classique) et découpage des adresses en paquets
 * 2) launchMails_Threads() : non implémenté
 * 2b) launchMails_For() : envoi des paquets par une boucle for
 * 3) majRapport() : selon le résultat des envois, mise à jour du rapport
 */
 
 public class ThreadEnvoi
 {
		int m_id;
		String [] tabEmailsNonBlacklistes;
		String from;
		String m_sujet;
		String m_message;
		boolean debug;
		String hote;
		int tabSize;
		listesThreadsContentDefinition lTCD;
		
		Vector vEnvoi;
		
		boolean all_envoi_error_smtp;
		boolean all_envoi_error_send;
		boolean all_emails_sent;

	/**
	 * Splits the recipients into packets at construction. from and hote are passed on to Envoi,
	 * whose thread constructor does not use them.
	 */
	public ThreadEnvoi(int m_id, String [] tabEmailsNonBlacklistes, String from, String m_sujet, String m_message, boolean debug, String hote, int tabSize, listesThreadsContentDefinition lTCD)
	{
		this.m_id = m_id;
		this.tabEmailsNonBlacklistes = tabEmailsNonBlacklistes;
		this.from = from;
		this.m_sujet = m_sujet;
		this.m_message = m_message;
		this.debug = debug;
		this.hote = hote;
		this.tabSize = tabSize;
		this.lTCD = lTCD;

		vEnvoi = Utils.splitTableau(tabEmailsNonBlacklistes,tabSize);
		
		all_envoi_error_smtp = false;
		all_envoi_error_send = false;
		all_emails_sent = false;
	}
	
	public void launchMails_Threads()
	{
	}
	
	/**
	 * Sends the packets one after another in the calling thread. Only packets with address errors
	 * add to the returned report; an SMTP error only sets its flag.
	 */
	public String launchMails_FOR()
	{
		int nb = 0;
		String rap = new String();
			for(int i=0;i<vEnvoi.size();i++)
			{
				String [] tabPartiel = (String[])vEnvoi.elementAt(i);
				try{
					Utils.log("Lancement du paquet de message n\u00b0 : " + i);
				}catch(FileNotFoundException e){}
				
				Envoi envoi = new Envoi(m_id,tabPartiel,from,m_sujet,m_message,debug,hote);
				envoi.send();	
				//Gestion erreurs emails
				
				if(envoi.is_error_send)
				{
					rap+=envoi.rapport;
					all_envoi_error_send = true;
				}
					

				if(envoi.is_error_smtp)
					all_envoi_error_smtp = true;

				nb +=1;	
			}

			// nb counts every packet, so all_emails_sent is true whenever the loop completes.
			if(nb == vEnvoi.size())
				all_emails_sent = true;

				
		return rap;		
			
	}

	/**
	 * Sets the final status: 3 when any packet had an SMTP error, otherwise 2. SMTP errors take
	 * precedence over address errors. The report is stored only when an error occurred, and failed
	 * updates are ignored.
	 */
	public void majRapport(String rapport)
	{
		// Recherche erreurs
		
		if(all_envoi_error_smtp)
		{
				// MAJ mail
				// 		Mise à jour lTCD
				// 		1°) Etat = 3
				// 		2°) Rapport

				
				try{
				Utils.log("Message mis en statut 3...\n");
				}catch(FileNotFoundException e){}
				
				// The stored status is written even when the local setEtat is skipped.
				if(all_emails_sent){lTCD.setEtat(3);}
				try{lTCD.updateEtat(m_id,3);}catch(CmsException e){}
				lTCD.setRapport(rapport);
				try{lTCD.updateRapport(m_id,rapport);}catch(CmsException e){}
		}
		
		else if(all_envoi_error_send)
		{
				// Erreurs d'adresses (SendFailed) : etat = 2 et rapport
				
				try{
				Utils.log("Message mis en statut 2...\n");
				}catch(FileNotFoundException e){}
				
				if(all_emails_sent){lTCD.setEtat(2);}
				try{lTCD.updateEtat(m_id,2);}catch(CmsException e){}
				lTCD.setRapport(rapport);
				try{lTCD.updateRapport(m_id,rapport);}catch(CmsException e){}
		}
		
		else
		{
				try{
				Utils.log("Message mis en statut 2...\n");
				}catch(FileNotFoundException e){}
				
				if(all_emails_sent){lTCD.setEtat(2);}
				try{lTCD.updateEtat(m_id,2);}catch(CmsException e){}
		}
	}

 }
