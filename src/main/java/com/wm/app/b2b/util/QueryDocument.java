package com.wm.app.b2b.util;

import com.wm.util.Values;

/**
 * Query binding over document nodes. Its namespace declarations are read as
 * QueryCachedDocument's are.
 */
public class QueryDocument {
    /** Normalises namespace declarations to a Values of prefix to Name; see QueryCachedDocument. */
    public static Values createNsDecls(Object o, String caller) {
        return QueryCachedDocument.createNsDecls(o, caller);
    }
}
