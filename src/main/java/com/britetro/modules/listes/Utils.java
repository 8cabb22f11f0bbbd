/*
 * Shared static helpers: three fields loaded from the module's registry parameters (packet size,
 * sender, log path), attachment path vetting, appending lines to the configured log file,
 * blacklist lookups, splitting and syntax-checking addresses, cutting an address array into
 * fixed-size packets, and removing invalid addresses from the store behind
 * listesAboContentDefinition. The parameters are read when the class loads and again on each call
 * to moduleParameterWasUpdated. getLogFile supplies the path used by both log methods, and
 * deleteInvalidEmails reports its work through log.
 */
package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.CmsException;
import com.britetro.core.BriteTro;
import com.britetro.file.CmsObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Address;



public class Utils implements I_BlackList
{

	/**
	 * Return codes of checkAttachedFilePath; ERR_FILE_ISNOTFILE is the one returned for a path
	 * that does not exist at all.
	 */
	public final static int FILE_OK = 0;
	public final static int ERR_FILE_ISNOTFILE = 1;
	public final static int ERR_FILE_ISDIR = 2;
	public final static int ERR_FILE_HAS_FORBIDDEN_EXTENSION = 3;

	/**
	 * Set by moduleParameterWasUpdated. They stay null until a read succeeds, and each later call
	 * overwrites them.
	 */
	public static String TAILLE_TABLEAU;
	public static String MAIL_FROM;
	public static String LOG_FILE;
	
	static {
		// Runs once when the class loads. A CmsException is logged and leaves all three fields
		// null, so getNbPaquetsEmail then throws NumberFormatException.
		try {
			moduleParameterWasUpdated(null);
			
			// Reached only if all three registry reads succeeded.
			A_BriteTro.log("britetro_info", "Utils.static :: récupération des paramètres du module...");
		} catch (CmsException exc) {
			A_BriteTro.log("britetro_info", "Utils.static :: " + exc.toString());
		}
	}
	
	/**
	 * The three reads run in order. If one throws, fields read before it keep their new values and
	 * the later ones keep their previous values.
	 */
	public static void moduleParameterWasUpdated(CmsObject cms) throws CmsException {
		TAILLE_TABLEAU = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "TAILLE_TABLEAU");
		MAIL_FROM = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "MAIL_FROM");
		LOG_FILE = BriteTro.getRegistry().getModuleParameterString("com.britetro.modules.listes", "LOG_FILE");
		
			A_BriteTro.log("britetro_info", "Utils.moduleParameterWasUpdated :: "
			+ "TAILLE_TABLEAU : " + TAILLE_TABLEAU
			+ " - MAIL_FROM : " + MAIL_FROM
			+ " - LOG_FILE : " + LOG_FILE);
		}



	public static int getNbPaquetsEmail ()
	{

		// A null or non-numeric TAILLE_TABLEAU throws NumberFormatException.
		return Integer.parseInt(TAILLE_TABLEAU);
	}





	public static String getMAIL_FROM ()
	{
		return MAIL_FROM ;
	}



	public static String getLogFile ()
	{
		return LOG_FILE ;
	}

	/**
	 * Tests run as existence, then directory, then suffix, so a missing path ending in .vbs is
	 * reported as ERR_FILE_ISNOTFILE.
	 */
	public static int checkAttachedFilePath (String strPath)
	{
		File f = new File(strPath);

		if (!f.exists())
		{

	        return ERR_FILE_ISNOTFILE;
	    }

	    if (f.isDirectory())
	    {
	    	return ERR_FILE_ISDIR;
	     }

	     // The suffix test ignores case, so ".VBS" is refused too.
	     if ((f.getPath().toLowerCase().endsWith(".vbs")) || (f.getPath().toLowerCase().endsWith(".ini")))
	     {

	     	return ERR_FILE_HAS_FORBIDDEN_EXTENSION;
	     }

	     return FILE_OK;
	}



  public static void log (String message)
    throws FileNotFoundException
    {
      Calendar gCalendar = Calendar.getInstance();
      int year = gCalendar.get(Calendar.YEAR);
      int month  = gCalendar.get(Calendar.MONTH);
      // Calendar.MONTH counts from zero, so this shifts it to the range 1 to 12.
      month ++;
      int day_of_month = gCalendar.get(Calendar.DAY_OF_MONTH);
      // HOUR is the 12-hour field (0 to 11), hence the AM/PM marker. At 14:05:07 the stamp ends in
      // PM 2h5min7s, with no zero padding.
      int hour = gCalendar.get(Calendar.HOUR);
      int minute = gCalendar.get(Calendar.MINUTE);
      int second = gCalendar.get(Calendar.SECOND);
      int am_pm = gCalendar.get(Calendar.AM_PM);
      String strAm_Pm = "";
      if (am_pm == 0)
        {
          strAm_Pm = "AM";
        }
      else if (am_pm == 1)
        {
          strAm_Pm = "PM";
        }
        String strDate = year + "/" + month + "/" + day_of_month + "::" + strAm_Pm + " "
                         + hour + "h" + minute + "min" + second + "s";

 	try {
        String trace = strDate + " \t : " + message + "\n";

		// A null LOG_FILE makes new File throw NullPointerException, which the
		// FileNotFoundException catch does not cover.
		String logFilePath = Utils.getLogFile();
		File logFile = new File(logFilePath);

		// "rw" creates the file if it is missing, and seeking to the length makes the write an
		// append. Open and write errors are swallowed, so the message is lost and the declared
		// exception never escapes; the file is closed in any case.
		RandomAccessFile fd = new RandomAccessFile(logFile,"rw");
		// getBytes encodes with the platform default charset.
		byte[] b = trace.getBytes();

		try
		{
			fd.seek(fd.length());
			fd.write(b);
        }


        catch (IOException ioe)
		{
			;
		}
		finally
		{
			try { fd.close(); } catch (IOException ioe) {;}
		}

	 }
	 catch(FileNotFoundException e)
		{
			;
		}

    }


  public static void log_mail (Envoi envoi, String message, int erreur_code)
    throws FileNotFoundException
    {

 	try {
        // Same append scheme as log but with no timestamp. The sender comes from the static field
        // Envoi.from, followed by the message.
        String trace = "Exp : " + Envoi.from + "\n\tMessage : " + message + "\n\n";

		String logFilePath = Utils.getLogFile();
		File logFile = new File(logFilePath);

		RandomAccessFile fd = new RandomAccessFile(logFile,"rw");
		byte[] b = trace.getBytes();

		try
		{
			fd.seek(fd.length());
			fd.write(b);
        }


        catch (IOException ioe)
		{
			;
		}
		finally
		{
			try { fd.close(); } catch (IOException ioe) {;}
		}

	 }
	 catch(FileNotFoundException e)
		{
			;
		}

    }



  /**
   * Returns false when mailto exactly equals an entry of BLACKLIST (case-sensitive, no trimming)
   * and true otherwise. The loop scans the whole array even after a match.
   */
  public static boolean CheckBlackListed (String mailto)
  {
	  boolean b = true;
	  for (int i=0; i<I_BlackList.BLACKLIST.length; i++)
	   {
		  if (mailto.equals(I_BlackList.BLACKLIST[i]))
			 {
				b = false;
			 }
	   }
	  return b;
  }


/**
 * Maps each address to the string "true" or "false" from CheckBlackListed. A repeated address
 * leaves one key, and a null element throws NullPointerException.
 */
public static Hashtable checkBlackListed (String[] tabMailto)
{
	Hashtable hTable = new Hashtable();

	for (int i=0; i<tabMailto.length; i++)
		{
			hTable.put(tabMailto[i],String.valueOf(CheckBlackListed(tabMailto[i])));
		}
	return hTable;
}


  public static String[] splitEmail (String email)
  						  throws ArrayIndexOutOfBoundsException
  {

    // All three slots start empty, so a caught failure still returns three empty strings.
    String[] tabRes = new String[3];
    String[] tabInterm;

    for (int i=0; i<3; i++)
      {
        tabRes[i]="";
      }
    try
           {
             tabInterm = email.split("@");
             // Touching tabInterm[1] throws ArrayIndexOutOfBoundsException when there is no @ or
             // nothing follows it; the catch turns that into the all-empty result.
             tabInterm[1].length();
             int dernIndex = tabInterm[1].lastIndexOf(".");
             // With no dot after the @, dernIndex is -1 and substring throws
             // StringIndexOutOfBoundsException, which the catch below does not handle.
             String domain_email = tabInterm[1].substring(dernIndex);
             String suffix_email = tabInterm[1].substring(0,dernIndex);

             tabRes[0] = tabInterm[0];
             tabRes[1] = domain_email;
             tabRes[2] = suffix_email;
          }

        catch (ArrayIndexOutOfBoundsException e)
           {
          		;
           }
     return tabRes;
  }

  // Splits the addresses into packets of tabSize entries; the last packet holds the remainder
  public static Vector splitTableau (String[] tabEmails, int tabSize)
  {
            Vector vTab = new Vector();
            int t = tabEmails.length;
            // A tabSize of zero throws ArithmeticException. With 23 addresses and tabSize 10:
            // nbPaquetsPleins=2 and reste=3, giving packets of 10, 10 and 3. An exact multiple
            // adds no remainder packet, and an empty array gives an empty Vector.
            int nbPaquetsPleins = t/tabSize;
            int reste = t - (tabSize*nbPaquetsPleins);
            int loop = t;

            while (loop>0)
               {
                  // When at least one full packet fits, the first pass copies every full packet at
                  // once and leaves loop equal to reste. A second pass then copies the remainder.
                  if (loop / tabSize > 0)
                     {
                        for (int i=0;i < nbPaquetsPleins; i++)
                           {
                               String[] petitTab = new String[tabSize];
                               for (int j = 0; j<tabSize; j++)
                                 {
                                    petitTab[j] = tabEmails[i*tabSize+j];
                                    loop --;
                                 }
                             vTab.addElement(petitTab);
                           }
                     }
                  else
                       {
                          String[] lastTab = new String[reste];
                          for (int k = 0; k<reste; k++)
                            {
                                lastTab[k] = tabEmails[tabSize*nbPaquetsPleins+k];
                                loop --;
                            }
                      vTab.addElement(lastTab);
                       }
              }
      return vTab;
  }



   public static boolean checkEmail (String email)
   			      throws ArrayIndexOutOfBoundsException
   {
	   	boolean well_build =true;
	   	int indexAt =email.indexOf('@');
	   	// With no @, indexAt is -1 and indexOf treats the negative start as 0; the first test
	   	// already rejects that case.
	   	int indexDot = email.indexOf('.',indexAt);
	   	int lastIndexDot = email.lastIndexOf('.');

	   	if ((indexAt<1)||(indexDot==-1))
	   		{
	   			well_build=false;
	   		}
	   	// Requires at least one character between the @ and the next dot.
	   	if(indexDot-indexAt<2)
	   		{
	   			well_build=false;
	   		}
	   	// Requires at least two characters after the last dot.
	   	if (email.length()-lastIndexDot<3)
	   		{
	   			well_build =false;
	   		}
		return well_build;
   }


	public static void deleteInvalidEmails(Vector vInvalids)
	{
		// A local constant, so the deletion branch always runs.
		String AUTO_DELETE_INVALID_ADRESSES = "true";

		System.out.println("AUTO_DELETE_INVALID_ADRESSES "+AUTO_DELETE_INVALID_ADRESSES);

		if (AUTO_DELETE_INVALID_ADRESSES.equals("true"))
		{
			System.out.println("combien d'adresses invalides ?  "+vInvalids.size());

			// Every element is read, each address being listed once. Each must be a
			// javax.mail.Address, or the cast throws ClassCastException.
			for (int i = 0 ; i< vInvalids.size() ; i++)
			{
				Address aEmail = (Address) vInvalids.elementAt(i);
				String email = aEmail.toString();

				// Only addresses found in the store are deleted; the others are skipped without a
				// log line.
				boolean alreadyExists = listesAboContentDefinition.emailAlreadyExists(email);

				if (alreadyExists)
				{
					try
					{
						listesAboContentDefinition.delete(email);
						Utils.log("L'e-mail invalide : "+ email +" a ete efface de la base.");
					}
					catch (Exception e)
					{
						// This catch also covers the success log line. Any exception from delete
						// is logged, and the loop moves on to the next address.
						try
						{
							Utils.log("Erreur effacement du mail "+ email +" de la base de donnees...");
							Utils.log("Exception : "+e.toString());
						}
						catch (FileNotFoundException e1) {;}
					}
				}
			}
		}
	}
}
