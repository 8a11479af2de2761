package com.wm.net.mime;

import java.io.Serializable;

/**
 * One (key, value) pair in the linked list of a MimeData.
 */
class DataElement implements Serializable {
    final MimeData owner;
    String key;
    Object value;
    DataElement prev;
    DataElement next;

    DataElement(MimeData owner, String key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    /**
     * Links e after the element after, or at the head of the list for null. The caller keeps the
     * owner's first, last and size.
     */
    void insert(DataElement e, DataElement after) {
        e.prev = after;
        e.next = after == null ? owner.first : after.next;
        if (e.next != null) {
            e.next.prev = e;
        }
        if (after != null) {
            after.next = e;
        }
    }

    /** Appends this element to the owner's list. */
    void addToEnd() {
        insert(this, owner.last);
        if (owner.first == null) {
            owner.first = this;
        }
        owner.last = this;
        owner.size++;
    }
}
