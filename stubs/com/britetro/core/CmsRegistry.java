/*
 * Stand-in for the BriteTro CMS (host program): the registry of the modules' parameters, read
 * from a properties file, registry.properties in the current folder or the file named by the
 * system property britetro.registry. The file is read again on each call, so that a changed file
 * is seen when a module's moduleParameterWasUpdated hook runs.
 */
package com.britetro.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CmsRegistry {

    public String getModuleParameterString(String module, String name) throws CmsException {
        Properties props = new Properties();
        String file = System.getProperty("britetro.registry", "registry.properties");
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new CmsException("Registre illisible : " + file + " (" + e + ")");
        }
        return props.getProperty(name);
    }
}
