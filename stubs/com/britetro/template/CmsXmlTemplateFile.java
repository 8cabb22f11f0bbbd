/*
 * Stand-in for the BriteTro CMS (host program): a template file, in the stand-in's own plain
 * format. <data name="x">text</data> holds a datum, <template name="x">html</template> a section,
 * and {x} in either stands for the datum x (empty when it is not set).
 */
package com.britetro.template;

import com.britetro.core.CmsException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsXmlTemplateFile extends A_CmsXmlContent {

    private static final Pattern C_ELEMENT =
        Pattern.compile("<(data|template) name=\"([^\"]+)\">(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern C_PLACE = Pattern.compile("\\{(\\w+)\\}");

    private final Hashtable m_data = new Hashtable();
    private final Hashtable m_sections = new Hashtable();

    public CmsXmlTemplateFile(String filename) throws CmsException {
        String content;
        try {
            content = new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new CmsException("Gabarit illisible : " + filename + " (" + e + ")");
        }
        Matcher m = C_ELEMENT.matcher(content);
        while (m.find()) {
            (m.group(1).equals("data") ? m_data : m_sections).put(m.group(2), m.group(3));
        }
    }

    public void setData(String name, String value) {
        m_data.put(name, value == null ? "" : value);
    }

    public String getData(String name) {
        String value = (String) m_data.get(name);
        return value == null ? "" : value;
    }

    public String getProcessedDataValue(String name, Object callingObject, Hashtable parameters) throws CmsException {
        return fill(getData(name));
    }

    /** The section named by selector, its data filled in. */
    public String getProcessedSection(String selector) throws CmsException {
        String section = (String) m_sections.get(selector);
        if (section == null) {
            throw new CmsException("Section absente du gabarit : " + selector);
        }
        return fill(section);
    }

    private String fill(String text) {
        Matcher m = C_PLACE.matcher(text);
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(buf, Matcher.quoteReplacement(getData(m.group(1))));
        }
        m.appendTail(buf);
        return buf.toString();
    }
}
