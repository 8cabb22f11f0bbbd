/*
 * Serves the back-office pages for list threads: editing a stored thread, creating a new one, and
 * one element that renders as is. getContentEdit and getContentNew read the request parameters,
 * check subject, message, date and (for new threads) channel, then write a
 * listesThreadsContentDefinition. When a check fails they refill the form fields, mark each
 * missing field with the template's "redStart"/"redEnd" markers and render the "default" section.
 * Both store a channel id in the session under "checkSelectChannel" so the form can preselect it.
 * Every path ends in startProcessing, inherited from A_CmsBackoffice, with the chosen template
 * selector.
 */
package com.britetro.modules.listes;

import com.britetro.core.A_BriteTro;
import com.britetro.core.CmsException;
import com.britetro.core.I_CmsSession;
import com.britetro.defaults.A_CmsBackoffice;
import com.britetro.file.CmsObject;
import com.britetro.template.A_CmsXmlContent;
import com.britetro.workplace.CmsXmlWpTemplateFile;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Back-office controller for threads; the three URL getters point the inherited back-office
 * machinery at this module's pages.
 */
public class listesThreadsBackoffice extends A_CmsBackoffice {
/*--------------------------------------------------------------------------------------*/
    /** Constants for the element tags */
    static final String TH_CHANNEL = "channelName";
    /**
     * These names serve both as request parameter keys and as template data keys, so a submitted
     * value can be written straight back into the same field.
     */
    static final String TH_DATE = "date";
    static final String TH_SUJET = "sujet";
    static final String TH_MESSAGE = "message";
/*--------------------------------------------------------------------------------------*/
    static Class contentDefinitionClass = null;
/*--------------------------------------------------------------------------------------*/
    public Class getContentDefinitionClass(){
        // The class is resolved by name on the first call and kept in the static field, so later
        // calls return the cached Class.
        String classname = "com.britetro.modules.listes.listesThreadsContentDefinition";
        if (contentDefinitionClass == null) {
            try {
                contentDefinitionClass = Class.forName(classname);
            }
            catch (ClassNotFoundException ex) {
                // A missing content definition class is rethrown as an Error, which callers
                // declaring Exception will not catch.
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        return contentDefinitionClass;
    }
/*--------------------------------------------------------------------------------------*/
    public String getCreateUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        // Create and edit return the same page, so one edit form serves both new and existing
        // threads.
        return "system/modules/com.britetro.modules.listes/administration/threads/EditBackoffice.html";}
/*--------------------------------------------------------------------------------------*/
    public String getBackofficeUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        return "system/modules/com.britetro.modules.listes/administration/threads/Backoffice.html";}
/*--------------------------------------------------------------------------------------*/
    public String getEditUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        return "system/modules/com.britetro.modules.listes/administration/threads/EditBackoffice.html";}
/*--------------------------------------------------------------------------------------*/
    /** This method gets the content of the thread edit template.
      **/
    public byte[] getContentEdit(CmsObject cms, CmsXmlWpTemplateFile template, String elementName,
                                     Hashtable parameters, String templateSelector) throws CmsException {
		// actDate is now plus 15 minutes and is the earliest date a saved thread may have; for
		// example at 10:00 any date up to and including 10:15 is refused.
		boolean dateError = false;
		String error = "";
		GregorianCalendar actDate = new GregorianCalendar();
		actDate.add(Calendar.MINUTE, 15);

        I_CmsSession session = cms.getRequestContext().getSession(true);
        String action = (String) parameters.get("action");
        // A missing action or id becomes the empty string, so the equals checks below cannot meet
        // null.
        if (action == null) {action = "";}
        String id = (String) parameters.get("id");
        if (id == null) {id = "";}

        // save the edited thread
        if (action.equals("save") || action.equals("saveexit")) {
            templateSelector = "done";
            // The save path needs a numeric id; an empty or non-numeric id makes Integer.valueOf
            // throw NumberFormatException.
            int idValue = (Integer.valueOf(id)).intValue();

            String channelName = (String) parameters.get(TH_CHANNEL);
            String sDate = (String) parameters.get(TH_DATE);
            String sujet = (String) parameters.get(TH_SUJET);
            String message = (String) parameters.get(TH_MESSAGE);

            // The submitted channel name is turned into a numeric channel id, which is applied to
            // the thread only if every check passes.
            listesChannelContentDefinition temp = new listesChannelContentDefinition(channelName);
            int channelId = temp.getIntId();

			// check date
			GregorianCalendar date = null;
			try {
				// An unparseable date reaches the catch below and counts as a date error instead
				// of stopping the request.
				date = listesThreadsContentDefinition.string2date(sDate);
				// test to prevent setting threads in the past
				if (listesThreadsContentDefinition.date2Timestamp(date).before(listesThreadsContentDefinition.date2Timestamp(actDate)) ||
					listesThreadsContentDefinition.date2Timestamp(date).equals(listesThreadsContentDefinition.date2Timestamp(actDate))) {
					// Equality is refused too, so the date must be strictly later than actDate.
					dateError = true;
				}
			}
			catch (ParseException e) {
				System.err.println("[" + this.getClass().getName() + "] " + e.getMessage());
				dateError = true;
			}
			// A failed load is logged and reported as a CmsException.
			listesThreadsContentDefinition editCD = null;
			try {
                // The stored thread is loaded before the field checks because the error path needs
                // its current channel for preselection.
                editCD = new listesThreadsContentDefinition(cms, new Integer(idValue));
            }
            catch (Exception ex) {
                A_BriteTro.log("britetro_info", "listesThreadsBackoffice.getContentEdit" + " :: " + ex.toString());
                throw new CmsException("listesThreadsBackoffice.getContentEdit" + " :: " + ex.toString());
            }

            // check for error and correctly filled-in fields
            if (sujet==null || message==null || sujet.equals("") || message.equals("") || dateError) {
                // Any failed check drops the "done" selector and shows the form again.
                templateSelector = "default";

                // save the input to re-set the field contents
                template.setData(TH_SUJET, sujet);
                template.setData(TH_MESSAGE, message);
				// A refused date is replaced by now plus 30 minutes (actDate advanced a second
				// time); a valid one is shown again as typed.
				actDate.add(Calendar.MINUTE, 15);
				template.setData(TH_DATE, dateError ? listesThreadsContentDefinition.date2string(actDate) : sDate);

				// After a refused save the form preselects the thread's stored channel, not the
				// channel that was submitted.
				session.putValue("checkSelectChannel", editCD.getChannel()); // select the selected channel
				if (sujet==null || sujet.equals("")) {
					// Messages accumulate: each missing field appends its processed text plus
					// "<br>", so a missing subject and a bad date give two lines in "error".
					error += template.getProcessedDataValue("missing_sujet",this, parameters) + "<br>";
                    template.setData("error",error);
					template.setData("sujetHighlightStart", template.getData("redStart"));
					template.setData("sujetHighlightEnd", template.getData("redEnd"));
				}
				if (message==null || message.equals("")) {
					error += template.getProcessedDataValue("missing_message",this, parameters) + "<br>";
                    template.setData("error",error);
					template.setData("messageHighlightStart", template.getData("redStart"));
					template.setData("messageHighlightEnd", template.getData("redEnd"));
				}
				if (dateError) {
					error += template.getProcessedDataValue("missing_date",this, parameters) + "<br>";
					template.setData("dateHighlightStart", template.getData("redStart"));
					template.setData("dateHighlightEnd", template.getData("redEnd"));
					template.setData("error",error);
				}
                template.setData("setaction", "save");
                return startProcessing(cms, template, elementName, parameters, templateSelector);
            }

            // The new values are applied only after every check has passed; the date is the parsed
            // calendar, not the typed string.
            editCD.setSujet(sujet);
            editCD.setMessage(message);
            editCD.setDate(date);
            editCD.setChannel( channelId);

            try {
                editCD.write(cms);
            }
            catch (Exception e) {
                System.err.println("listesThreadsEditBackoffice: couldn´t update!");
                System.err.println("[" + this.getClass().getName() + "] " + e.getMessage());
                template.setData("error", e.toString());
                template.setData(TH_SUJET, sujet);
                template.setData(TH_MESSAGE, message);
				// actDate already holds now plus 15 minutes, so after a failed write the date
				// field shows now plus 30 minutes and the typed date is lost.
				actDate.add(Calendar.MINUTE, 15);
				template.setData(TH_DATE, listesThreadsContentDefinition.date2string(actDate));
                template.setData("setaction", "save");
                templateSelector = "default";
                return startProcessing(cms, template, elementName, parameters, templateSelector);
            }
        }
        // if id is set, open the thread entry
        if (id != null && !id.equals("")) {
            int idValue = (Integer.valueOf(id)).intValue();

			listesThreadsContentDefinition editCD = null;
			try {
                editCD = new listesThreadsContentDefinition(cms, new Integer(idValue));
            }
            catch (Exception ex) {
                A_BriteTro.log("britetro_info", "listesThreadsBackoffice.getContentEdit" + " :: " + ex.toString());
                throw new CmsException("listesThreadsBackoffice.getContentEdit" + " :: " + ex.toString());
            }

            // The form is filled from the stored thread, and the next submit is marked as a save.
            template.setData(TH_SUJET, editCD.getSujet());
            template.setData(TH_MESSAGE, editCD.getCompleteMessage());
            template.setData(TH_DATE, editCD.getDate());
            template.setData("setaction", "save");

			session.putValue("checkSelectChannel", editCD.getChannel()); // select the selected channel
        }
        // With no action and no id the template renders with the selector passed in, unchanged.
        return startProcessing(cms, template, elementName, parameters, templateSelector);
    }
/*--------------------------------------------------------------------------------------*/
    /*
    * This method gets the content of the thread insert template.
    *
    * @param cms The CmsObject
    * @param template The template file.
    * @param elementName The element name.
    * @param parameters Parameters of the request and the template.
    * @param templateSelector Template section that should be processed.
    * @return Processed content of the body template Section of the requested file.
    * @exception CmsException If something goes wrong.
    */
    public byte[] getContentNew(CmsObject cms, CmsXmlWpTemplateFile template, String elementName,
                                     Hashtable parameters, String templateSelector) throws CmsException {

		I_CmsSession session = cms.getRequestContext().getSession(true);
		String action = (String) parameters.get("action");
        if (action == null) {action = "";}
		// As in getContentEdit, now plus 15 minutes is the earliest date a new thread may get.
		GregorianCalendar actDate = new GregorianCalendar();
		actDate.add(Calendar.MINUTE, 15);
		boolean dateError = false;
		boolean channelError = false;
		int channelId = 0;
		String error = "";
        String id = (String) parameters.get("id");
		if (id == null) {id = "";}

		// Unlike getContentEdit, any non-empty action value starts a save; the null test never
		// fails because action was defaulted.
		if (action != null && !action.equals("")){
            templateSelector = "done";

			String sujet = (String) parameters.get(TH_SUJET);
			String message = (String) parameters.get(TH_MESSAGE);
			String sDate = (String) parameters.get(TH_DATE);
			String channelName = (String) parameters.get(TH_CHANNEL);

			// channelName
			if (channelName == null || channelName.equals(" ") || channelName.equals("")) {
				channelError = true;
			}
			else {
				listesChannelContentDefinition temp = new listesChannelContentDefinition(channelName);
				channelId = temp.getIntId();
			}

			// check date
			GregorianCalendar date = null;
			try {
				date = listesThreadsContentDefinition.string2date(sDate);
				// dates in the past are replaced by the current date
				if (listesThreadsContentDefinition.date2Timestamp(date).before(listesThreadsContentDefinition.date2Timestamp(actDate)) ||
					   listesThreadsContentDefinition.date2Timestamp(date).equals(listesThreadsContentDefinition.date2Timestamp(actDate))) {
					   // A past or equal date is not refused here but replaced by actDate; for
					   // example at 10:00 a typed 09:00 becomes 10:15 of today.
					   date = actDate;
				   }
			}
			catch (ParseException e) {
				System.err.println("getContentNew: ParseException");
				System.err.println("[" + this.getClass().getName() + "] " + e.getMessage());
				dateError = true;
			}

			// check for error and correctly filled-in fields
            if (sujet == null || sujet.equals("") || message == null || message.equals("") || dateError || channelError) {
				templateSelector = "default";

                // save the input to re-set the field contents
                template.setData(TH_SUJET, sujet);
                template.setData(TH_MESSAGE, message);
				// The date field gets back the typed text unchanged, even when it could not be
				// parsed.
				template.setData(TH_DATE, sDate);

				actDate.add(Calendar.MINUTE, 15);
				String defaultD = listesThreadsContentDefinition.date2string(actDate);

				// The preselected channel is the submitted one as a string, or "0" when none was
				// given.
				session.putValue("checkSelectChannel", "" + channelId); // select the selected channel

				if (sujet==null || sujet.equals("")) {
					error += template.getProcessedDataValue("missing_sujet",this, parameters) + "<br>";
                    template.setData("error",error);
					template.setData("sujetHighlightStart", template.getData("redStart"));
					template.setData("sujetHighlightEnd", template.getData("redEnd"));
				}
				if (message==null || message.equals("")) {
					error += template.getProcessedDataValue("missing_message",this, parameters) + "<br>";
                    template.setData("error",error);
					template.setData("messageHighlightStart", template.getData("redStart"));
					template.setData("messageHighlightEnd", template.getData("redEnd"));
				}
				if (dateError) {
					error += template.getProcessedDataValue("missing_date",this, parameters) + "<br>";
					template.setData("dateHighlightStart", template.getData("redStart"));
					template.setData("dateHighlightEnd", template.getData("redEnd"));
					template.setData("error",error);
				}
                template.setData("setaction", "save"); // save the input
                return startProcessing(cms, template, elementName, parameters, templateSelector);
            }

            // The new thread takes the checked channel id, the possibly adjusted date, the subject
            // and the message.
            listesThreadsContentDefinition newCD = new listesThreadsContentDefinition(channelId, date, sujet, message, 0, "");
            try {
                newCD.write(cms);
            }
            catch (Exception e) {
                System.err.println("listesThreadsInsertBackoffice: couldn´t write!");
                System.err.println("[" + this.getClass().getName() + "] " + e.getMessage());
                template.setData("error", e.toString());
                template.setData(TH_SUJET, sujet);
                template.setData(TH_MESSAGE, message);
				// actDate already holds now plus 15 minutes, so after a failed write the date
				// field shows now plus 45 minutes.
				actDate.add(Calendar.MINUTE, 30);
				template.setData(TH_DATE, listesThreadsContentDefinition.date2string(actDate));
                template.setData("setaction", "save");
                // No early return here: the failed write falls through to the final
                // startProcessing with the "default" selector and the error filled in.
                templateSelector = "default";
            }
        }
		else {
			// With no action this is a first visit: an empty form whose date field defaults to now
			// plus 15 minutes.
			templateSelector = "default";
            template.setData("setaction", "default");
			template.setData(TH_DATE, listesThreadsContentDefinition.date2string(actDate));
        }
        return startProcessing(cms, template, elementName, parameters, templateSelector);
    }
/*--------------------------------------------------------------------------------------*/
    public byte[] getContentAddUrl1(CmsObject cms, CmsXmlWpTemplateFile template, String elementName,
                                     Hashtable parameters, String templateSelector) throws CmsException {
        // This element needs no data of its own and renders the template section as requested.
        return startProcessing(cms, template, elementName, parameters, templateSelector);}
/*--------------------------------------------------------------------------------------*/


}
