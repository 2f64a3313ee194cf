package com.fr.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.MapXMLHelper;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.chart.web.ChartRelateService;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.TestServer;
import com.fr.web.core.service.EmbResourceService;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The scripts, style sheets and images that the modules register for the web clients, as op=emb serves them,
 * and the map chart's layer (op=chartrelate&cmd=map_layerto), which reads the map outline image.
 */
public class ScriptResourcesTest {

    /**
     * The files each bundle concatenates are read from the classpath; none is missing, so no bundle holds a
     * line "null".
     */
    private static void assertBundle(String bundle, String[] files) {
        assertTrue(files.length > 0);
        for (String file : files) {
            String content = BaseUtils.readResourceAsString(file);
            assertNotNull(file, content);
            assertTrue(file, bundle.contains(content.trim()));
        }
        assertFalse(Arrays.asList(bundle.split("\r?\n")).contains("null"));
    }

    @Test
    public void embBundlesHoldEveryRegisteredFile() throws Exception {
        TestServer.url();
        // the workflow plate adds its scripts to the platform's, as the platform does for a supported plate
        new ProcessPlate().initData();

        String[] jquery = {"/com/fr/web/jquery.js", "/com/fr/web/jquery-migrate.js", "/com/fr/web/core/js/jquery.hotkeys.js",
                "/com/fr/web/core/js/jquery.draggable.js", "/com/fr/web/core/js/jquery.droppable.js",
                "/com/fr/web/core/js/jquery.resizable.js", "/com/fr/web/core/js/jquery.sortable.js"};
        String js = TestServer.get("op=emb&resource=finereport.js");
        assertBundle(js, jquery);
        assertBundle(js, StableFactory.getFiles4WebClient());
        assertTrue(js.contains("doHyperlinkByGet4Reportlet: function (url, params, target, features)"));
        // the server under another name: a script with that address, and only the last script is kept
        String local = new String(new URL(TestServer.url().replace("127.0.0.1", "localhost") + "?op=emb&resource=finereport.js")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(js.contains("serverURL : 'http://127.0.0.1:") && local.contains("serverURL : 'http://localhost:"));
        Field cache = EmbResourceService.class.getDeclaredField("DEFAULT_JS_MAP");
        cache.setAccessible(true);
        assertEquals(1, ((Map) cache.get(null)).size());
        // the mobile app's script, behind its MOBILE_SHOW licence check (createDefaultMobileJs)
        Method app = EmbResourceService.class.getDeclaredMethod("createDefaultMobileAppJs", HttpServletRequest.class, Locale.class);
        app.setAccessible(true);
        String mobile = (String) app.invoke(null, null, Locale.getDefault());
        assertBundle(mobile, jquery);
        assertBundle(mobile, StableFactory.getFiles4MobileWebClient());

        assertBundle(TestServer.get("op=emb&resource=finereport.chart.js"), StableFactory.getChartFiles4WebClient());
        for (String file : StableFactory.getChartFiles4IEWebClient()) {
            assertNotNull(file, BaseUtils.readResourceAsString(file));
        }
        String fs = TestServer.get("op=emb&resource=finereport.fs.js");
        assertBundle(fs, StableFactory.getFSJavaScriptFiles4WebClient());
        assertTrue(Arrays.asList(StableFactory.getFSJavaScriptFiles4WebClient()).contains("/com/fr/process/web/js/fs_process.js"));
        assertBundle(TestServer.get("op=emb&resource=finereport.fs.css"), StableFactory.getFSCssFiles4WebClient());

        // the toolbar's icon classes point at images that the resource service serves
        String css = TestServer.get("op=emb&resource=toolbar.css");
        assertTrue(css, css.contains(".viewprocess{background-image:url(/WebReport/ReportServer?op=resource&resource=/com/fr/web/images/viewprocess.png)"));
        BufferedImage icon = ImageIO.read(new ByteArrayInputStream(
                TestServer.getBytes("op=resource&resource=/com/fr/web/images/viewprocess.png")));
        assertEquals(16, icon.getWidth());
    }

    @Test
    public void mapLayerAnswersTheMapImageAndTheOutlineOfEachArea() throws Exception {
        TestServer.url();
        // a 60x40 map: one area, the inside of a square drawn from (10,10) to (30,30), and one point
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.BLACK);
        g.drawRect(10, 10, 20, 20);
        g.dispose();
        MapAttr map = new MapAttr();
        map.setMapImage(image);
        map.addMapShapeValue("East", new MapShapeValue("East", new Point[]{new Point(20, 20)}, MapShapeValue.AREA));
        map.addMapShapeValue("Town", new MapShapeValue("Town", new Point[]{new Point(45, 20)}, MapShapeValue.POINT));
        MapXMLHelper.getInstance().pushMapAttr("ScriptResourcesTestMap", map);

        JSONObject jo = new JSONObject(TestServer.behind(ChartRelateService.class, "cmd=map_layerto&mapName=ScriptResourcesTestMap"));
        JSONObject bounds = jo.getJSONArray("imageBounds").getJSONObject(0);
        assertEquals(60, bounds.getInt("mapWidth"));
        assertEquals(40, bounds.getInt("mapHeight"));
        assertTrue(bounds.getString("onsrc").startsWith("data:image/png;base64,"));

        JSONArray paths = jo.getJSONArray("pathMap");
        assertEquals(2, paths.length());
        for (int i = 0; i < paths.length(); i++) {
            JSONObject area = paths.getJSONObject(i);
            double[] box = box(area.getJSONArray("path"));
            if ("East".equals(area.getString("key"))) {
                // the inside of the square, pixels 11 to 29, outlined on their edges
                assertEquals(MapShapeValue.AREA, area.getInt("markType"));
                assertTrue(Arrays.toString(box), Arrays.equals(new double[]{11, 11, 30, 30}, box));
            } else {
                // a circle of radius 5 round the point
                assertEquals("Town", area.getString("key"));
                assertEquals(MapShapeValue.POINT, area.getInt("markType"));
                assertTrue(Arrays.toString(box), Arrays.equals(new double[]{40, 15, 50, 25}, box));
            }
        }
    }

    /**
     * min x, min y, max x, max y of a path's points ([type, x, y, ...] segments).
     */
    private static double[] box(JSONArray path) throws Exception {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < path.length(); i++) {
            JSONArray seg = path.getJSONArray(i);
            for (int j = 1; j + 1 < seg.length(); j += 2) {
                box[0] = Math.min(box[0], seg.getDouble(j));
                box[1] = Math.min(box[1], seg.getDouble(j + 1));
                box[2] = Math.max(box[2], seg.getDouble(j));
                box[3] = Math.max(box[3], seg.getDouble(j + 1));
            }
        }
        return box;
    }
}
