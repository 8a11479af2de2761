package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;

/**
 * Takes the value of a cached attribute, then applies the inner caster if there is one.
 */
public class CastCachedElementAttributeToString implements Caster {
    private final Caster _inner;

    public CastCachedElementAttributeToString(Caster inner) {
        _inner = inner;
    }

    @Override
    public Object cast(Object value) {
        String text = ((AttrImpl) value).getValue();
        return _inner == null ? text : _inner.cast(text);
    }
}
