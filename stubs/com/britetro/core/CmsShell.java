/*
 * Example start of the listes module, beside the stand-in for the BriteTro CMS (host program):
 * it does the host's part and no more. It runs the cron job, the workplace class LaunchEnvoi,
 * the edit and insert pages of the two backoffices on the templates of src/main/vfs (the CMS's
 * file tree), the threads' list view with its filters, and the deletion of a thread.
 *
 *   cron | launch
 *   threads new|edit name=value...      abonnes new|edit name=value...
 *   threads list [filter [value]]       threads delete id
 */
package com.britetro.core;

import com.britetro.defaults.A_CmsBackoffice;
import com.britetro.defaults.CmsFilterMethod;
import com.britetro.file.CmsObject;
import com.britetro.modules.listes.CmsLaunchThreads;
import com.britetro.modules.listes.LaunchEnvoi;
import com.britetro.modules.listes.listesAboBackoffice;
import com.britetro.modules.listes.listesThreadsBackoffice;
import com.britetro.modules.listes.listesThreadsContentDefinition;
import com.britetro.workplace.CmsXmlWpTemplateFile;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class CmsShell {

    public static final String C_FILE_TREE = "src/main/vfs/";

    public static void main(String[] args) throws Exception {
        CmsObject cms = new CmsObject();
        String job = args.length > 0 ? args[0] : "";
        String mode = args.length > 1 ? args[1] : "";
        if (job.equals("cron")) {
            System.out.println(new CmsLaunchThreads().launch(cms, ""));
        } else if (job.equals("launch")) {
            System.out.println(new LaunchEnvoi().launch(cms, ""));
        } else if ((job.equals("threads") || job.equals("abonnes")) && (mode.equals("new") || mode.equals("edit"))) {
            Hashtable parameters = new Hashtable();
            for (int i = 2; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
            A_CmsBackoffice backoffice = job.equals("threads") ? new listesThreadsBackoffice() : new listesAboBackoffice();
            System.out.println(page(cms, backoffice, mode.equals("new"), parameters));
        } else if (job.equals("threads") && mode.equals("list")) {
            System.out.print(list(cms, args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null));
        } else if (job.equals("threads") && mode.equals("delete") && args.length > 2) {
            new listesThreadsContentDefinition(cms, Integer.valueOf(args[2])).delete(cms);
            System.out.println("Envoi " + args[2] + " supprim\u00e9.");
        } else {
            System.out.println("Usage : cron | launch | threads new|edit name=value... | abonnes new|edit name=value..."
                + " | threads list [filtre [valeur]] | threads delete id");
        }
    }

    /** The insert (nouveau) or edit page of a backoffice, on the template that its url names. */
    public static String page(CmsObject cms, A_CmsBackoffice backoffice, boolean nouveau, Hashtable parameters) throws Exception {
        String url = nouveau ? backoffice.getCreateUrl(cms, null, null, null) : backoffice.getEditUrl(cms, null, null, null);
        CmsXmlWpTemplateFile template = new CmsXmlWpTemplateFile(C_FILE_TREE + url);
        byte[] content = nouveau
            ? backoffice.getContentNew(cms, template, "body", parameters, "default")
            : backoffice.getContentEdit(cms, template, "body", parameters, "default");
        return new String(content, StandardCharsets.UTF_8);
    }

    /** Without a filter, the filters' names, numbered; with one, a line a thread (its id, then the columns). */
    public static String list(CmsObject cms, String filter, String value) throws Exception {
        Vector filters = listesThreadsContentDefinition.getFilterMethods(cms);
        StringBuffer out = new StringBuffer();
        if (filter == null) {
            for (int i = 0; i < filters.size(); i++) {
                out.append(i + 1).append(". ").append(((CmsFilterMethod) filters.elementAt(i)).getFilterName()).append('\n');
            }
            return out.toString();
        }
        Vector rows = (Vector) ((CmsFilterMethod) filters.elementAt(Integer.parseInt(filter) - 1)).invoke(value);
        Vector methods = listesThreadsContentDefinition.getFieldMethods(cms);
        out.append("Id | ").append(String.join(" | ", listesThreadsContentDefinition.getFieldNames(cms))).append('\n');
        for (int i = 0; i < rows.size(); i++) {
            listesThreadsContentDefinition row = (listesThreadsContentDefinition) rows.elementAt(i);
            out.append(row.getUniqueId(cms));
            for (int j = 0; j < methods.size(); j++) {
                out.append(" | ").append(((Method) methods.elementAt(j)).invoke(row));
            }
            out.append('\n');
        }
        return out.toString();
    }
}
