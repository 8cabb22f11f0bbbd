/*
 * Drives the back-office form pages for listesAboContentDefinition records, each holding first
 * name, last name, email, free text, date and a channel id. On a save action, getContentEdit
 * validates the submitted values and writes them back to an existing record; otherwise it loads a
 * record by id into the form. getContentNew validates a submission and inserts a new record. When
 * validation fails, both re-render the form with escaped values, accumulated error messages and
 * red highlight markers. Both also pass the channel to preselect through the session key
 * checkSelectChannel. Every path ends in startProcessing with the chosen templateSelector.
 */
package com.britetro.modules.listes;

import com.britetro.core.CmsException;
import com.britetro.core.I_CmsSession;
import com.britetro.defaults.A_CmsBackoffice;
import com.britetro.file.CmsObject;
import com.britetro.template.A_CmsXmlContent;
import com.britetro.workplace.CmsXmlWpTemplateFile;

import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class listesAboBackoffice extends A_CmsBackoffice {
    
    /**
     * These names serve as template data keys and, in getContentNew, as request parameter names;
     * getContentEdit reads the same names as literals.
     */
    static final String LISTE_PRENOM = "prenom";
    static final String LISTE_NOM = "nom";
    static final String LISTE_EMAIL = "email";
    static final String LISTE_CHANNEL = "channelName";
    static final String LISTE_DATE = "date";
    static final String LISTE_TEXT = "text";
    
    /**
     * Cache for getContentDefinitionClass, filled on its first call.
     */
    static Class contentDefinitionClass;
    
    public listesAboBackoffice(){
        super();
    }

    /**
     * Loads the definition class by name on the first call and caches it. A missing class surfaces
     * as NoClassDefFoundError, an Error rather than a checked exception.
     */
    public Class getContentDefinitionClass() {
        Class c = contentDefinitionClass;
        if( c == null ) {
            try {
                c = Class.forName("com.britetro.modules.listes.listesAboContentDefinition");
                
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            contentDefinitionClass = c;
        }
        return c;
    }
    
    /**
     * Returns the same page as getEditUrl.
     */
    public String getCreateUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        return "system/modules/com.britetro.modules.listes/administration/abonnes/EditBackoffice.html";
    }
    
    public String getBackofficeUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        return "system/modules/com.britetro.modules.listes/administration/abonnes/Backoffice.html";
    }
    
    public String getEditUrl(CmsObject cms, String tagcontent, A_CmsXmlContent doc, Object userObject) throws Exception {
        return "system/modules/com.britetro.modules.listes/administration/abonnes/EditBackoffice.html";
    }
    
    public byte[] getContentEdit(CmsObject cms, CmsXmlWpTemplateFile template, String elementName, Hashtable parameters,String templateSelector) throws CmsException {
        boolean dateError = false;
        String error="";
        GregorianCalendar actDate = new GregorianCalendar();
        I_CmsSession session = cms.getRequestContext().getSession(true);
        String action = (String)parameters.get("action");
        if(action == null) action="";
        String id = (String)parameters.get("id");
        if (id == null) id="";
        int idIntValue =0, idIntValue2 =0;
        
        if(action.equals("save") || action.equals("saveexit")) {
            templateSelector="done";

            // On save, id must be numeric. An empty or non-numeric id throws
            // NumberFormatException, which propagates to the caller.
            idIntValue2 = (Integer.valueOf(id)).intValue();
            String prenom = (String)parameters.get("prenom");
            String nom = (String)parameters.get("nom");
            String email = (String)parameters.get("email");
            String sDate = (String)parameters.get("date");
            String text = (String) parameters.get("text");
            String channelName = (String) parameters.get("channelName");
            
            // The submitted channel name is resolved to its numeric id before any validation.
            listesChannelContentDefinition temp = new listesChannelContentDefinition(channelName);
            int channelId = temp.getIntId();
            
            GregorianCalendar date = null;
            // Trimming before the check keeps surrounding spaces out of the stored record. A
            // missing email parameter makes trim throw NullPointerException.
            email = email.trim();

            try {
                date = listesAboContentDefinition.string2date(sDate);
            } catch(ParseException e) {
                System.err.println("[" +this.getClass().getName() + "] "+e.getMessage());
                dateError = true;
            }
            // The record is loaded before validation so a rejected form can preselect the channel
            // stored on it, not the submitted one, through the session.
            listesAboContentDefinition editCD = new listesAboContentDefinition(cms,new Integer(idIntValue2));
            // Any invalid field re-renders the form with templateSelector default and setaction
            // save. The typed values are kept (escaped), but the date field is reset to today.
            if (email.equals("") || email==null || !listesAboContentDefinition.checkEmail(email) || dateError) {
                templateSelector="default";
                template.setData(LISTE_PRENOM, escapeHtml(prenom));
                template.setData(LISTE_NOM, escapeHtml(nom));
                template.setData(LISTE_EMAIL, escapeHtml(email));
                template.setData(LISTE_TEXT, escapeHtml(text));
                template.setData(LISTE_DATE, listesAboContentDefinition.date2string(actDate));
        		session.putValue("checkSelectChannel",editCD.getChannel());
                
                if (email.equals("") || email==null || !listesAboContentDefinition.checkEmail(email)) {
                    // Messages accumulate: a bad email and a bad date give two lines, each
                    // followed by <br>. The red markers wrap only the faulty field.
                    error = error + template.getProcessedDataValue("missing", this, parameters)+"<br>";
                    template.setData("error", error);
                    template.setData("emailHighlightStart", template.getData("redStart"));
                    template.setData("emailHighlightEnd", template.getData("redEnd"));
                }
                if (dateError) {
                    error = error + template.getProcessedDataValue("dateError", this, parameters)+"<br>";
                    template.setData("dateHighlightStart", template.getData("redStart"));
                    template.setData("dateHighlightEnd", template.getData("redEnd"));
                    template.setData("error", error);
                }
                 template.setData("setaction", "save");
                return startProcessing(cms, template, elementName, parameters, templateSelector);
            } else {
                    // On a valid form every field, including the resolved channel id, is set
                    // before write persists the record.
                    editCD.setPrenom(prenom);
                    editCD.setNom(nom);
                    editCD.setEmail(email);
                    editCD.setText(text);
                    editCD.setDate(date);
                    editCD.setChannel(channelId);
                    
                    try{
                        editCD.write(cms);
                    }catch (Exception e) {
                        System.err.println("listesAboEditBackoffice: couldn´t update!");
                        System.err.println("[" + this.getClass().getName() + "] "+e.getMessage());
                        template.setData("error", escapeHtml(e.toString()));
                        template.setData(LISTE_PRENOM, escapeHtml(prenom));
                        template.setData(LISTE_NOM, escapeHtml(nom));
                        template.setData(LISTE_EMAIL, escapeHtml(email));
                        template.setData(LISTE_TEXT, escapeHtml(text));
                        template.setData(LISTE_DATE, listesAboContentDefinition.date2string(actDate));
                        template.setData("setaction", "save");
                        templateSelector="default";
                        return startProcessing(cms, template, elementName, parameters, templateSelector);
                    }
                }
        }
        // Reached after a successful save or on a plain request with an id. The record is loaded
        // again by id, and its stored values fill the form.
        if(id != null && !id.equals("")) {
            idIntValue = (Integer.valueOf(id)).intValue();        
            listesAboContentDefinition editCD = new listesAboContentDefinition(cms,new Integer(idIntValue));
            
            template.setData(LISTE_PRENOM, escapeHtml(editCD.getPrenom()));
            template.setData(LISTE_NOM, escapeHtml(editCD.getNom()));
            template.setData(LISTE_EMAIL, escapeHtml(editCD.getEmail()));
            template.setData(LISTE_TEXT, escapeHtml(editCD.getText()));
            template.setData(LISTE_DATE, editCD.getDate());
            template.setData("setaction", "save");
            
        	// Uses the same session key the rejected-form paths set, so the stored channel is
        	// preselected.
        	session.putValue("checkSelectChannel",editCD.getChannel());
            return startProcessing(cms, template, elementName, parameters, templateSelector);
        }
        // With no id and no save, the form renders with the caller's templateSelector and no data
        // set here.
        return startProcessing(cms, template, elementName, parameters, templateSelector);
    }

    public byte[] getContentNew(CmsObject cms, CmsXmlWpTemplateFile template, String elementName, Hashtable parameters, String templateSelector) throws CmsException{
        I_CmsSession session = cms.getRequestContext().getSession(true);
        String error="";
        boolean dateError = false;
        boolean channelError = false;
        int channelId = 0;
        String action = (String)parameters.get("action");
        if(action == null) action="";

        GregorianCalendar actDate = new GregorianCalendar();
        GregorianCalendar date = null;
         
        String id = (String)parameters.get("id");
        if (id == null) id="";
        // Any non-empty action counts as a submit, not only save.
        if(action != null && ! action.equals("")) {
            templateSelector="done";
             String prenom = (String)parameters.get(LISTE_PRENOM);
            String nom = (String)parameters.get(LISTE_NOM);
            String email = (String)parameters.get(LISTE_EMAIL);
            String text = (String) parameters.get(LISTE_TEXT);
            String sDate = (String)parameters.get(LISTE_DATE);
            String channelName = (String) parameters.get("channelName");

             // A blank or single-space channel name sets channelError and leaves channelId at 0,
             // which the session then receives as "0".
             if ((channelName != null)&&(! channelName.equals(" "))&&(! channelName.equals(""))){
                 listesChannelContentDefinition temp = new listesChannelContentDefinition(channelName);
                 channelId = temp.getIntId();                  
             } else {
                channelError = true;
             }


            email = email.trim();

            try {
                date=listesAboContentDefinition.string2date(sDate);
            } catch(ParseException e) {
                System.err.println("getContentNew: ParseException");
                System.err.println("[" + this.getClass().getName() + "] "+e.getMessage());
                dateError = true;
            }
            // Uses the same re-render scheme as getContentEdit, with a third possible message and
            // highlight for the channel.
            if (email.equals("") || email==null || ( !listesAboContentDefinition.checkEmail(email)) || dateError || channelError) {
                templateSelector="default";
                template.setData(LISTE_PRENOM, escapeHtml(prenom));
                template.setData(LISTE_NOM, escapeHtml(nom));
                template.setData(LISTE_EMAIL, escapeHtml(email));
                template.setData(LISTE_TEXT, escapeHtml(text));
                template.setData(LISTE_DATE, listesAboContentDefinition.date2string(actDate));
                // The session value is the numeric id turned into a string by concatenation.
                session.putValue("checkSelectChannel", ""+channelId);

                if (email.equals("") || email==null || !listesAboContentDefinition.checkEmail(email)) {
                    error = error + template.getProcessedDataValue("missing", this, parameters)+"<br>";
                    template.setData("error", error);
                    template.setData("emailHighlightStart", template.getData("redStart"));
                    template.setData("emailHighlightEnd", template.getData("redEnd"));
                }
                if (dateError) {
                    error = error + template.getProcessedDataValue("dateError", this, parameters)+"<br>";
                    template.setData("dateHighlightStart", template.getData("redStart"));
                    template.setData("dateHighlightEnd", template.getData("redEnd"));
                    template.setData("error", error);
                }
                if (channelError) {
                    error = error + template.getProcessedDataValue("channelError", this, parameters)+"<br>";
                    template.setData("channelHighlightStart", template.getData("redStart"));
                    template.setData("channelHighlightEnd", template.getData("redEnd"));
                    template.setData("error", error);
                }

                template.setData("setaction", "save");
                return startProcessing(cms, template, elementName, parameters, templateSelector);
            } else {

                    // The new record is built from the validated values. writeAutoIncrement
                    // persists it, where getContentEdit calls write on an existing record.
                    listesAboContentDefinition newCD = new listesAboContentDefinition(email,prenom,nom,text,date,channelId);
                    try{
                        newCD.writeAutoIncrement(cms);
                        
                        
                    }catch (Exception e) {
                        // On failure the form is refilled with templateSelector default. There is
                        // no return here, so the call at the end renders it.
                        System.err.println("listesAboInsertBackoffice: couldn´t write!");
                        System.err.println("[" + this.getClass().getName() + "] "+e.getMessage());
                        template.setData("error", escapeHtml(e.toString()));
                        template.setData(LISTE_PRENOM, escapeHtml(prenom));
                        template.setData(LISTE_NOM, escapeHtml(nom));
                        template.setData(LISTE_EMAIL, escapeHtml(email));
                        template.setData(LISTE_TEXT, escapeHtml(text));
                        template.setData(LISTE_DATE, listesAboContentDefinition.date2string(actDate));
                        template.setData("setaction", "save");
                        templateSelector="default";
                    }

           }
       } else {
            // With no action, an empty form is shown with today's date and setaction default.
            templateSelector="default";
            template.setData("setaction", "default");
            template.setData(LISTE_DATE, listesAboContentDefinition.date2string(actDate));
        }
        // Renders with done after a successful write, and with default otherwise.
        return startProcessing(cms, template, elementName, parameters, templateSelector);
    }

    /**
     * Null passes through unchanged. The five characters below are escaped so a value can sit in
     * element text or in a single- or double-quoted attribute: a<"b"> becomes
     * a&lt;&quot;b&quot;&gt;.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Capacity starts at the input length and grows as entities are appended.
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
