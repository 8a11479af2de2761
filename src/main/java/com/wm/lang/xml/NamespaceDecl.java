package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A namespace declaration, chained to the declarations that follow it in scope.
 */
public class NamespaceDecl {
    /** The prefix; null for the default namespace. */
    final Name _prefix;
    private final Name _uri;
    final NamespaceDecl _next;

    public NamespaceDecl(Name prefix, Name uri, NamespaceDecl next) {
        _prefix = prefix;
        _uri = uri;
        _next = next;
    }

    public Name getUri() {
        return _uri;
    }

    /** The first declaration of the prefix, from this one on; a null prefix means the default namespace. */
    public NamespaceDecl lookupByPrefix(Name prefix) {
        for (NamespaceDecl d = this; d != null; d = d._next) {
            if (d._prefix == prefix) {
                return d;
            }
        }
        return null;
    }
}
