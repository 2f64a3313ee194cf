/*
 * Process-wide attachment cache keyed by id, held in a bounded concurrent map of up to MAX_COUNT
 * entries. A put with a null id or attachment is ignored, and get or remove with a null id returns
 * null.
 */
package com.fr.cache;

import java.util.Map;

import com.fr.cache.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

/**
 * 服务器上所有附件, 按id存取. 附件太多时最久没有用过的先被丢掉.
 */
public class AttachmentSource {
    private static final int MAX_COUNT = 10000;

    /**
     * Each entry has a default weight of 1, so the capacity counts attachments, not bytes.
     */
    private static final Map ATTACHMENTS = new ConcurrentLinkedHashMap.Builder<String, Attachment>()
            .maximumWeightedCapacity(MAX_COUNT).build();

    private AttachmentSource() {
    }

    public static Attachment getAttachment(String id) {
        return id == null ? null : (Attachment) ATTACHMENTS.get(id);
    }

    public static void putAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            ATTACHMENTS.put(id, attachment);
        }
    }

    /**
     * 放入内容在BlobDelegate中的附件.
     */
    public static void putDelegateAttachment(String id, Attachment attachment) {
        // Stored exactly as putAttachment stores it.
        putAttachment(id, attachment);
    }

    public static Attachment removeAttachment(String id) {
        return id == null ? null : (Attachment) ATTACHMENTS.remove(id);
    }
}
