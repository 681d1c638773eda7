package com.tmall.wireless.module;

import java.io.Serializable;

/**
 * The data side of a host page, made by the page's createModelDelegate.
 */
public class TMModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A view binder that a model may register; the pages here register none.
     */
    public interface Binder {
    }

    public TMModel(TMActivity activity) {
    }

    public TMModel(TMActivity activity, Binder[] binders) {
    }

    /**
     * The name under which the page is recorded; by default the page's own name.
     */
    protected String getCustomPageNameByModelData(String defaultPageName) {
        return defaultPageName;
    }
}
