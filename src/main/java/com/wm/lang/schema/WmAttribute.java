package com.wm.lang.schema;

import com.wm.lang.xml.NamespaceDecl;

/**
 * A schema attribute, with the namespace declarations in scope where it stands.
 */
public class WmAttribute {
    private final NamespaceDecl _firstNamespaceDecl;

    public WmAttribute(NamespaceDecl firstNamespaceDecl) {
        _firstNamespaceDecl = firstNamespaceDecl;
    }

    /** The head of the declarations in scope; null when there are none. */
    public NamespaceDecl getFirstNamespaceDecl() {
        return _firstNamespaceDecl;
    }
}
