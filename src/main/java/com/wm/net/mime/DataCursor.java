/*
 * Walks and edits the doubly linked list of DataElements held by a MimeData, keeping the owner's
 * first, last and size in step on each insert and delete. The position is cur with pastEnd: null
 * and false is before the first element, a non-null cur is on one, and null with true is past the
 * end, which only delete reaches. first, last, next and their keyed forms return false and stay
 * put when there is no target. destroy gives the cursor to the owner's oldCursors, and init
 * readies it again.
 */
package com.wm.net.mime;

import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;

/**
 * A cursor over the elements of a MimeData. It stands before the first element, on an element, or,
 * after the last element was deleted, past the end.
 */
class DataCursor implements IDataCursor, IDataHashCursor, IDataIndexCursor, IDataTreeCursor, IDataSharedCursor {
    private MimeData owner;
    private DataElement cur;
    private boolean pastEnd;
    private boolean destroyed;

    DataCursor(DataElement start, MimeData owner) {
        init(start, owner);
    }

    /** Places the cursor on start, or before the first element for null. */
    void init(DataElement start, MimeData owner) {
        this.owner = owner;
        cur = start;
        pastEnd = false;
        destroyed = false;
    }

    private boolean moveTo(DataElement e) {
        if (e == null) {
            return false;
        }
        cur = e;
        pastEnd = false;
        return true;
    }

    /**
     * A null key matches only null keys; the search starts at from itself.
     */
    private DataElement find(String key, DataElement from) {
        for (DataElement e = from; e != null; e = e.next) {
            if (key == null ? e.key == null : key.equals(e.key)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Where next goes: cur's successor, the first element from before the start, or null past the
     * end.
     */
    private DataElement following() {
        return cur != null ? cur.next : pastEnd ? null : owner.first;
    }

    public boolean first() {
        return moveTo(owner.first);
    }

    public boolean first(String key) {
        return moveTo(find(key, owner.first));
    }

    public boolean last() {
        return moveTo(owner.last);
    }

    public boolean next() {
        return moveTo(following());
    }

    public boolean next(String key) {
        return moveTo(find(key, following()));
    }

    /**
     * From the first element cur becomes null, leaving the cursor before the start with false;
     * next then returns to the first element.
     */
    public boolean previous() {
        if (pastEnd) {
            return moveTo(owner.last);
        }
        if (cur != null) {
            cur = cur.prev;
        }
        return cur != null;
    }

    public void home() {
        cur = null;
        pastEnd = false;
    }

    public boolean hasMoreData() {
        return following() != null;
    }

    public String getKey() {
        return cur == null ? null : cur.key;
    }

    public Object getValue() {
        return cur == null ? null : cur.value;
    }

    public void setKey(String key) {
        if (cur != null) {
            cur.key = key;
        }
    }

    public void setValue(Object value) {
        if (cur != null) {
            cur.value = value;
        }
    }

    public void insertAfter(String key, Object value) {
        link(new DataElement(owner, key, value), cur != null ? cur : pastEnd ? owner.last : null);
    }

    public void insertBefore(String key, Object value) {
        // Past the end this also appends after the last element; on the first element cur.prev is
        // null, so the new one becomes the head.
        link(new DataElement(owner, key, value), cur != null ? cur.prev : pastEnd ? owner.last : null);
    }

    private void link(DataElement e, DataElement after) {
        e.insert(e, after);
        if (after == null) {
            owner.first = e;
        }
        // On an empty list after and last are both null, so the new element becomes both first and
        // last.
        if (after == owner.last) {
            owner.last = e;
        }
        owner.size++;
        moveTo(e);
    }

    /** Removes the current element; the cursor moves to the element that followed it. */
    public boolean delete() {
        if (cur == null) {
            return false;
        }
        DataElement e = cur;
        if (e.prev == null) {
            owner.first = e.next;
        } else {
            e.prev.next = e.next;
        }
        if (e.next == null) {
            owner.last = e.prev;
        } else {
            e.next.prev = e.prev;
        }
        owner.size--;
        cur = e.next;
        pastEnd = cur == null;
        return true;
    }

    /** Hands the cursor back to its MimeData for reuse, once. */
    public void destroy() {
        if (!destroyed && owner.oldCursors != null) {
            owner.oldCursors.add(this);
        }
        destroyed = true;
    }
}
