/*
 * An attachment whose content can come from a BlobDelegate set after construction. getBytes
 * prefers the delegate's value and falls back to the constructor's bytes when no delegate is set
 * or it holds null.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.data.core.db.handler.BlobDelegate;

/**
 * 内容在BlobDelegate中的附件, 取内容时才从中读出.
 */
public class DelegateAttachment extends Attachment {
    private BlobDelegate delegate;

    public DelegateAttachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        super(id, type, filename, bytes, width, height);
    }

    public void setDelegate(BlobDelegate delegate) {
        this.delegate = delegate;
    }

    public BlobDelegate getDelegate() {
        return delegate;
    }

    public byte[] getBytes() {
        return delegate == null || delegate.getValue() == null ? super.getBytes() : delegate.getValue();
    }
}
