/*
 * Creates random UUID attachment IDs and, when clustering is on, prefixes them with this node's
 * service name, so attach requests route back to this node.
 */
package com.fr.web.core.service;

import com.fr.file.ClusterConfigManager;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.core.UUID;

public class DefaultAttachmentIDCreator implements AttachmentIDCreator {
    @Override
    public String createID() {
        String id = UUID.randomUUID().toString();
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            id = ClusterUtilService.clusterHelp(id);
        }
        return id;
    }
}
