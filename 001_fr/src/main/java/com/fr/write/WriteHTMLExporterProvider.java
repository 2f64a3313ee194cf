/*
 * Writes the offline write page for a repository's report to a stream.
 */
package com.fr.write;

import com.fr.stable.web.Repository;
import java.io.OutputStream;

/**
 * 导出离线填报的网页.
 */
public interface WriteHTMLExporterProvider {
    void export(OutputStream out, Repository repo) throws Exception;
}
