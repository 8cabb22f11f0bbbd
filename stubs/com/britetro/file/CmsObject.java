/*
 * Stand-in for the BriteTro CMS (host program): the object that the CMS hands to its modules,
 * with one request context and one session, and no servlet request behind it.
 */
package com.britetro.file;

import com.britetro.core.BriteTro;
import com.britetro.core.CmsRegistry;
import com.britetro.core.CmsSession;
import com.britetro.core.I_CmsSession;

public class CmsObject {

    private final RequestContext m_context = new RequestContext();

    public CmsRegistry getRegistry() {
        return BriteTro.getRegistry();
    }

    public RequestContext getRequestContext() {
        return m_context;
    }

    public ElementCache getOnlineElementCache() {
        return new ElementCache();
    }

    public static class RequestContext {

        private final CmsSession m_session = new CmsSession();

        public I_CmsSession getSession(boolean create) {
            return m_session;
        }

        public Request getRequest() {
            return new Request();
        }
    }

    public static class Request {

        /** The servlet request: there is none outside a servlet container. */
        public Object getOriginalRequest() {
            return null;
        }
    }

    public static class ElementCache {

        /** The stand-in keeps no cache, so there is nothing to clear. */
        public void clearCache() {
        }
    }
}
