package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;

/**
 * Takes the text of a cached node, then applies the inner caster if there is one.
 */
public class CastCachedElementNodeToString implements Caster {
    private final Caster _inner;

    public CastCachedElementNodeToString(Caster inner) {
        _inner = inner;
    }

    @Override
    public Object cast(Object value) {
        String text = ((CachedNodeImpl) value).getTextAsData();
        return _inner == null ? text : _inner.cast(text);
    }
}
