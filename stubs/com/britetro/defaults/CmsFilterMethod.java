/*
 * Stand-in for the BriteTro CMS (host program): a filter of a list view, a static method called
 * with its preset arguments followed by the value that the user typed (or the filter's default).
 */
package com.britetro.defaults;

import java.lang.reflect.Method;

public class CmsFilterMethod {

    private final String m_filterName;
    private final Method m_filterMethod;
    private final Object[] m_defaultParameter;
    private final String m_defaultFilterParam;

    public CmsFilterMethod(String filterName, Method filterMethod, Object[] defaultParameter) {
        this(filterName, filterMethod, defaultParameter, "");
    }

    public CmsFilterMethod(String filterName, Method filterMethod, Object[] defaultParameter, String defaultFilterParam) {
        m_filterName = filterName;
        m_filterMethod = filterMethod;
        m_defaultParameter = defaultParameter;
        m_defaultFilterParam = defaultFilterParam;
    }

    public String getFilterName() {
        return m_filterName;
    }

    public String getDefaultFilterParam() {
        return m_defaultFilterParam;
    }

    /** Calls the filter; a null value takes the filter's default. */
    public Object invoke(String value) throws Exception {
        Object[] args = new Object[m_defaultParameter.length + 1];
        System.arraycopy(m_defaultParameter, 0, args, 0, m_defaultParameter.length);
        args[m_defaultParameter.length] = value == null ? m_defaultFilterParam : value;
        return m_filterMethod.invoke(null, args);
    }
}
