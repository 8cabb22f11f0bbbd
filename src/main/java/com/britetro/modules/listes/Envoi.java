package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.CmsException;
import com.britetro.core.BriteTro;
import com.britetro.file.CmsObject;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Cette classe a pour objet l'envoi d'un mail à une liste d'adresses mails passées en paramètre. La forme de cette liste est un tableau
 * de String, chaque cellule représentant une adresse mail. Elle prend comme autres paramètres l'adresse (unique) de l'expéditeur,
 * le sujet du mail, son contenu et l'attribut debug.
 * Actions :
 * 1) lorsqu'elle est instanciée, elle initialise les propriétés (serveur smtp, from, to ...)
 * 2) elle est appelée ensuite pour envoyer les emails avec les adresses destinataires en BCC (i.e. invisibles).
 * 3) en cas d'erreur, par exemple si l'une des adresses n'est pas valide, une exception est levée, et l'envoi est relancé vers
 * les autres adresses valides.
 */
public class Envoi
{
	public Session session;
	public int id;
	public String [] to_BCC;
	// Le destinataire (TO) d'un envoi à destinataire unique
	public String destinataire;
	public boolean has_BCC = true;
	public Vector to_valides;
	public Vector to_invalides;
	/**
	 * to, from and host are static, so every instance shares them. The host-taking constructor and
	 * moduleParameterWasUpdated change them for all later sends; send() sets host back to the
	 * registry's.
	 */
	public static String to;
	public static String from;
	public static String host;
	public boolean debug = false;
	public String sujet;
	public String corps;
	boolean hasAttachedFile;
	public String fichier;
	public boolean is_error_smtp;
	public boolean is_error_send;
	public String rapport;

	/**
	 * Loads host, from and to from the module registry once, when the class loads. A CmsException
	 * is logged, and leaves those statics unassigned.
	 */
	static
	{
		try
		{
			moduleParameterWasUpdated(null);
		}
		catch(CmsException exc)
		{A_BriteTro.log("britetro_info", "Envoi.static :: " + exc.toString());}
	}
	/**
	 * Every constructor goes through init(), which reads the static host at construction time.
	 */
	public Envoi(){init();}

	/**
	 * Copies each BCC address into to_valides as a String. checkMessagingException later clears
	 * this list and refills it with Address objects. from_p is not stored; sends use the static
	 * from.
	 */
	public Envoi(String [] to_BCC_p, String from_p, String sujet_p, String corps_p, boolean debug_p){
		this();
		this.id = 0;
		to_BCC = to_BCC_p;
		to_valides = new Vector();
		for(int i=0;i<to_BCC_p.length;i++)
		{
			to_valides.addElement(to_BCC_p[i]);
		}
		to_invalides = new Vector();
		sujet = sujet_p;
		corps = corps_p;
		hasAttachedFile = false;
		fichier = null;
		is_error_smtp = false;
		is_error_send = false;
		rapport = new String();
		debug = debug_p;
	}

	public Envoi(String [] to_BCC_p, String from_p, String sujet_p, String corps_p, String fichier_p, boolean debug_p){
		this(to_BCC_p,from_p,sujet_p,corps_p,debug_p);
		hasAttachedFile = true;
		fichier = fichier_p;
	}

	public Envoi(String [] to_BCC_p, String from_p, String sujet_p, String corps_p, boolean debug_p, String host_p){
		this(to_BCC_p,from_p,sujet_p,corps_p,debug_p);
		Envoi.host=host_p;
	}

	//Constructeur à utiliser pour les threads
	public Envoi(int id_p, String [] to_BCC_p, String from_p, String sujet_p, String corps_p, boolean debug_p, String host_p){
		this(to_BCC_p,from_p,sujet_p,corps_p,debug_p);
		id=id_p;
	}

	//Envoi vers un destinataire unique, sans BCC
	public Envoi(String tab_p, String from_p, String sujet_p, String corps_p)
	{
		this();
		destinataire = tab_p;
		to_BCC = null;
		to_valides = new Vector();
		to_invalides = new Vector();
		has_BCC = false;
		sujet = sujet_p;
		corps = corps_p;
		hasAttachedFile = false;
		fichier = null;
		is_error_smtp = false;
		is_error_send = false;
		rapport = new String();
	}


	/**
	 * Registry hook. cms is not used, which is why the static block can pass null. A missing
	 * MAIL_TO becomes an empty string, so send() never hands a null TO to setRecipients.
	 */
	public static void moduleParameterWasUpdated(CmsObject cms)
	 throws CmsException
	{
		host = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "mail.smtp.host");
		from = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "MAIL_FROM");
		to = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "MAIL_TO");

		if(to==null)
		{
			to="";
		}

		A_BriteTro.log("britetro_info", "Envoi.moduleParameterWasUpdated :: host : " + host + " - from : " + from + " - to : " + to);
	}

	// Instanciation de la session avec les bonnes propriétés
	public void init()
	{
		try
		{
			Utils.log("Envoi.init :: mise \u00e0 jour de la valeur du serveur smtp : " + host);
			Properties props = new Properties();
			props.put("mail.smtp.host",host);
			if(debug)
			{
				props.put("mail.debug", String.valueOf(debug));
			}
			session = Session.getDefaultInstance(props,null);
			session.setDebug(debug);
		}
		catch(Exception e)
		{
			try{
			Utils.log("Lecture du fichier /conf/server.xml impossible...");
			Utils.log("Erreur : " +e.toString());
			}catch(Exception e2){}
		}
	}

	//Envoi du mail
	public void send(){

		try
		{
			// Affichage des paramètres de configuration pour erreurs (server.xml)
			Utils.log("Parametres de configuration (server.xml) : ");
			Utils.log("\tsmtp : " + host);
			Utils.log("\t" + "Expediteur : " + from);
			Utils.log("\t" + "Destinataire : " + to);
		}
		catch(Exception e)
		{
			A_BriteTro.log("britetro_info", "Envoi.send :: erreur : " + e.toString());
		}



		// Builds one message with the BCC list and the shared static to (or the single
		// recipient) as TO. Any
		// MessagingException, including a failed Transport.send, goes to checkMessagingException
		// instead of propagating.
		try{
			// Construction du corps du message :
			MimeMessage msg = new MimeMessage(session);

			// Expéditeur
			msg.setFrom(new InternetAddress(from));
			if(has_BCC){
				InternetAddress [] address = new InternetAddress[to_BCC.length];
				for(int i=0;i<to_BCC.length;i++){
					address[i] = new InternetAddress(to_BCC[i]);
				}

				msg.setRecipients(Message.RecipientType.BCC,address);
			}

			A_BriteTro.log("britetro_info", "Envoi.send :: to : " + to);

			// Destinataire du mail : le destinataire unique, sinon le TO partagé
			msg.setRecipients(Message.RecipientType.TO, has_BCC ? to : destinataire);
			msg.setSubject(sujet);
			msg.setSentDate(new Date());

			//  Contenu du corps
			if(!hasAttachedFile)
			{
				msg.setText(corps);
				// setDataHandler replaces the content set by setText, so the body always goes out
				// as text/html.
				msg.setDataHandler(new DataHandler(new ByteArrayDataSource(corps, "text/html")));
			}
			else
			{
				//Contenu html :
				MimeBodyPart mbp1 = new MimeBodyPart();
				mbp1.setDataHandler(new DataHandler(new ByteArrayDataSource(corps, "text/html")));

				//Contenu fichier :
				MimeBodyPart mbp2 = new MimeBodyPart();

				//Attachement document joint : file
				FileDataSource fds = new FileDataSource(fichier);
				mbp2.setDataHandler(new DataHandler(fds));
				// The attachment is named after the file's own name, without its directory.
				mbp2.setFileName(fds.getName());

				//MULTIPART				
				Multipart mp = new MimeMultipart();
				// Order matters: the html body comes first and the file second, so clients show
				// the body before the attachment.
				mp.addBodyPart(mbp1);
				mp.addBodyPart(mbp2);
				msg.setContent(mp);
			}

			try{
				host = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "mail.smtp.host");
				Utils.log("RE-INITIALISATION : host avant send: " +host);
			}catch(Exception e){}

			Transport.send(msg);
		}catch(MessagingException mex){
			// En cas d'erreur d'envoi :
			checkMessagingException(mex);
		}
	}

	//Gestion des exceptions envoi smtp
	public void checkMessagingException(MessagingException mex){
		try{
			Utils.log("Envoi.checkMessagingException : erreur : " + mex.toString());
		}catch(Exception e){}

		// Emptied so the list ends up holding only the Address objects taken from the exception,
		// which reSend casts.
		to_valides.clear();
		rapport += "\nErreur envoi mail : " + id;
		try{
			Utils.log("Erreur envoi de mail...");
		}catch(FileNotFoundException e){}
		mex.printStackTrace();
		Exception ex = mex;
		do{
			if(ex instanceof SendFailedException){
				is_error_send = true;
				SendFailedException sfex = (SendFailedException)ex;
				Address [] invalid = sfex.getInvalidAddresses(); // tab d'adresses invalides
				if (invalid != null){
					try{
						Utils.log("Existence d'adresses invalides...");
					}catch(FileNotFoundException e){}
					rapport += "\n\tAdresses invalides : ";

					String add_inv = new String();
					for(int i=0;i<invalid.length;i++){
						try{
							Utils.log("Adresse invalide : " + invalid[i]);
						}catch(FileNotFoundException e){}

						add_inv = add_inv + invalid[i] + "-";
						to_invalides.addElement(invalid[i]);
					}
					rapport += add_inv;
				}

				Address [] validUnsent = sfex.getValidUnsentAddresses();
				if (validUnsent != null)
				{
					for(int i=0;i<validUnsent.length;i++)
					{
						try{
							Utils.log("Adresse valide - courrier non envoy\u00e9 : "	+ validUnsent[i]);
						}catch(FileNotFoundException e){}

						String add_val_nonenv = new String();
						add_val_nonenv = "\n\tAdresses valides - courrier non envoye : " + validUnsent[i];
						to_valides.addElement(validUnsent[i]);
					}
				
				}

				Address [] validSent = sfex.getValidSentAddresses();
				if (validSent != null)
				{
					for(int i=0;i<validSent.length;i++)
					{
						String add_val_env = new String();
						rapport += "\t"+ add_val_env;
						to_valides.addElement(validSent[i]);
					}
				}
			} else {
				is_error_smtp = true;
				rapport += ". Probleme smtp - verifier les param\u00e8tres de votre serveur de mails...";
				rapport += "Nature de l'erreur : " + ex;
				try{
					Utils.log("Probleme smtp.");
				}catch(FileNotFoundException e){}
			}

			// The loop ends when getNextException returns null at the end of the chain.
			if (ex instanceof MessagingException)
				ex = ((MessagingException)ex).getNextException();
			else
				ex = null;
		} while (ex != null);

		// Une nouvelle fois, envoi du mail uniquement vers les adresses valides :
		if(to_invalides.size()>0) reSend();
	}


	// Renvoi du mail uniquement après avoir supprimé les adresses invalides (sous-typées invalides, valides sans envoi et valides avec envoi, cf. JavaMail API ; chaque adresse y figure une fois) :
	public void reSend()
	{
			
		// Filtrage des erreurs et relance :
		String [] to_relance = new String[to_valides.size()];

		// Entries are Address objects stored by checkMessagingException and are turned into
		// strings for the new Envoi.
		for(int k=0; k<to_valides.size(); k++){
			Address add = (Address)to_valides.elementAt(k);
			to_relance[k] = add.toString();
		}

		// The resend uses the simple constructor: no attachment and id 0, so its own failures are
		// reported under id 0.
		Envoi envoiFiltre = new Envoi(to_relance,from,sujet,corps,debug); //Relance (simple)

		envoiFiltre.send();
		// Invalid addresses are deleted after the resend, whatever its outcome.
		Utils.deleteInvalidEmails(to_invalides);
	}

	/**
	 * Heap sizes in KiB as [total/free/used]. For example, 65536 total and 16384 free gives
	 * [65536/16384/49152].
	 */
	public String getMem()
	{
		long total = Runtime.getRuntime().totalMemory() / 1024;
		long free = Runtime.getRuntime().freeMemory() / 1024;
		return "[" + total + "/" + free + "/" + (total - free) + "]";
	}
}
