/*
 * Checks four things: settings saved through the fr_server commands come back after the managers
 * reread the environment's resource files; a named style injected into config.xml survives a later
 * save; a refused cache setting lets the same version go through on the corrected request; and an
 * XML file that cannot be written raises IOException. Each save carries the platform version that
 * version() reads just before it.
 */
package com.fr.base;

import com.fr.file.CacheManager;
import com.fr.stable.xml.XMLTools;
import com.fr.web.TestServer;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Settings saved through op=fr_server go to WEB-INF/resources (cache.xml, config.xml) through the environment
 * and are read back from there when the managers are made anew, as at a restart.
 */
public class ConfigFileTest {

    private static String version() throws Exception {
        // Pulls the digits of fr_platform_version out of the configuration answer with a regex;
        // when nothing matches, replaceAll returns the whole answer unchanged.
        return TestServer.get("op=fr_server&cmd=sc_get_configinfo").replaceAll(".*\"fr_platform_version\":(\\d+).*", "$1");
    }

    @Test
    public void savedSettingsAreReadBackFromTheirFiles() throws Exception {
        assertTrue(TestServer.get("op=fr_server&cmd=sc_cache_attrset&fr_platform_version=" + version()
                + "&maxElementsInMemory=777&memoryStoreEvictionPolicy=LFU&timeToIdleSeconds=11&timeToLiveSeconds=22"
                + "&alwaysReloadTpl=false").contains("success"));
        assertTrue(TestServer.get("op=fr_server&cmd=sc_email_attr&fr_platform_version=" + version()
                + "&serverName=127.0.0.1&fromAddress=report%40example.com&userName=mailer&passWord=pw").contains("success"));

        // fresh managers read from the files, as at a restart
        try (InputStream in = FRContext.getCurrentEnv().readResource("cache.xml")) {
            CacheManager.readInputStream(in);
        }
        try (InputStream in = FRContext.getCurrentEnv().readResource("config.xml")) {
            ConfigManager.readInputStream(in);
        }

        String config = TestServer.get("op=fr_server&cmd=sc_get_configinfo");
        // Both files have been reread at this point, so these checks show that what the two
        // commands saved was written to the files and read back.
        assertTrue(config, config.contains("\"maxElementsInMemory\":777") && config.contains("\"memoryStoreEvictionPolicy\":\"LFU\""));
        String mail = TestServer.get("op=fr_server&cmd=sc_mail_info");
        assertTrue(mail, mail.contains("\"serverName\":\"127.0.0.1\"") && mail.contains("\"passWord\":\"pw\""));
    }

    @Test
    public void aNamedStyleIsReadAndKeptWhenTheSettingsAreSaved() throws Exception {
        String config;
        try (InputStream in = FRContext.getCurrentEnv().readResource("config.xml")) {
            config = new String(in.readAllBytes(), "UTF-8");
        }
        // Injects the style just before the closing ReportServerParameter tag; if config.xml has
        // no such tag, replace changes nothing and hasStyle fails.
        config = config.replace("</ReportServerParameter>",
                "<NamedStyle name=\"Title\"><Style horizontal_alignment=\"0\"/></NamedStyle></ReportServerParameter>");
        ConfigManager.readInputStream(new java.io.ByteArrayInputStream(config.getBytes("UTF-8")));
        assertTrue(ConfigManager.getInstance().hasStyle());

        // A successful save rewrites config.xml, so rereading it afterwards shows whether the
        // style list was written out with the mail settings.
        assertTrue(TestServer.get("op=fr_server&cmd=sc_email_attr&fr_platform_version=" + version()
                + "&serverName=127.0.0.1&fromAddress=report%40example.com&userName=mailer&passWord=pw").contains("success"));
        try (InputStream in = FRContext.getCurrentEnv().readResource("config.xml")) {
            ConfigManager.readInputStream(in);
        }
        // Only the first style name is checked, so Title has to come first in the iterator.
        assertTrue(ConfigManager.getInstance().getStyleNameIterator().next().equals("Title"));
    }

    @Test
    public void aCacheSettingRefusedForABadNumberLeavesTheVersionForTheCorrectedOne() throws Exception {
        String cache = "op=fr_server&cmd=sc_cache_attrset&fr_platform_version=" + version()
                + "&memoryStoreEvictionPolicy=LFU&timeToIdleSeconds=11&timeToLiveSeconds=22&alwaysReloadTpl=false&maxElementsInMemory=";
        // Both requests use the same version, so the corrected one succeeds only if the refused
        // one left the version as it was.
        assertFalse(TestServer.get(cache + "many").contains("success"));
        assertTrue(TestServer.get(cache + "777").contains("success"));
    }

    @Test
    public void anXmlFileThatCannotBeWrittenIsAFailureForTheCaller() throws Exception {
        // A regular file stands where a directory is expected, so config.xml cannot be created
        // inside it.
        File notAFolder = File.createTempFile("config", ".xml");
        try {
            assertThrows(IOException.class,
                    () -> XMLTools.writeFileXML(writer -> writer.startTAG("Config").end(), new File(notAFolder, "config.xml")));
        } finally {
            notAFolder.delete();
        }
    }
}
