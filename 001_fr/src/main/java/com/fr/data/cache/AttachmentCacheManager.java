/*
 * Creates attachments and registers each in AttachmentSource under a fresh ID from StableFactory's
 * ID creator. Byte arrays are stored directly; a BlobDelegate instead gets a DelegateAttachment
 * with an empty byte array and the delegate set, registered through putDelegateAttachment. The two
 * shorter overloads pass a width and height of 0.
 */
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.stable.bridge.StableFactory;

public class AttachmentCacheManager {
    public static boolean getByAddress = false;


    public static Attachment addAttachment(String type, String filename, byte[] bytes) {
        return addAttachment(type, filename, bytes, 0, 0);
    }

    public static Attachment addAttachment(String type, String filename, BlobDelegate blobDelegate) {
        return addAttachment(type, filename, blobDelegate, 0, 0);
    }

    public static Attachment addAttachment(String type, String filename, byte[] bytes, int width, int height) {
        // A new ID is requested on every call, so adding the same bytes twice registers two
        // separate attachments.
        String id = StableFactory.getAttachmentIDCreator().createID();
        Attachment attach = new Attachment(id, type, filename, bytes, width, height);
        AttachmentSource.putAttachment(id, attach);
        return attach;
    }

    public static Attachment addAttachment(String type, String filename, BlobDelegate bd, int width, int height) {
        String id = StableFactory.getAttachmentIDCreator().createID();
        DelegateAttachment attach = new DelegateAttachment(id, type, filename, new byte[0], width, height);
        attach.setDelegate(bd);
        AttachmentSource.putDelegateAttachment(id, attach);
        return attach;
    }
}
