/*
 * Three independent tests cover style persistence and background identity. The first reads a
 * template from the web application folder, exports it to memory, and reads the export back to
 * check cell formats and fonts. The second puts each of three background kinds in a hash set and
 * looks up its clone. The third has eight threads call ColorBackground.getInstance at the same
 * moment and compares the instances they got for each color.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.main.impl.WorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.web.TestServer;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CyclicBarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A template saved (IOFile.export) and read again keeps its cells' styles: the cells carry only style indexes,
 * so the saved file has to hold the style list they point into. A copy of a style's background is equal to it in
 * hash sets too, and the color backgrounds that styles share are one instance a color, however many threads ask.
 */
public class TemplateStyleSaveTest {

    @Test
    public void savedTemplateKeepsItsStyles() throws Exception {
        // Only the call's side effects matter here; its return value is unused.
        TestServer.url();
        WorkBook book = new WorkBook();
        book.readStream(new FileInputStream("src/main/webapp/WEB-INF/reportlets/base-style.cpt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.export(out);
        assertTrue(new String(out.toByteArray(), "UTF-8").contains("<StyleList>"));

        WorkBook saved = new WorkBook();
        saved.readStream(new ByteArrayInputStream(out.toByteArray()));
        // The CSV export of this template is a single row, so (0,0) is A1 and (1,0) the cell to
        // its right: the first index is the column.
        TemplateElementCase sheet = (TemplateElementCase) saved.getTemplateReport(0);
        Style percent = sheet.getTemplateCellElement(0, 0).getStyle();
        assertEquals("#0.0%", ((DecimalFormat) percent.getFormat()).toPattern());
        assertTrue(percent.getFRFont().isBold());
        assertEquals("#,##0.00", ((DecimalFormat) sheet.getTemplateCellElement(1, 0).getStyle().getFormat()).toPattern());
    }

    @Test
    public void aCopiedBackgroundIsFoundInAHashSet() throws Exception {
        ColorBackground red = ColorBackground.getInstance(Color.RED);
        // A hash set's contains compares hashCode first and then equals, so each clone has to
        // match the original on both.
        assertTrue(new HashSet<>(Collections.singleton(red)).contains(red.clone()));
        PatternBackground pattern = new PatternBackground(3, Color.RED, Color.BLUE);
        assertTrue(new HashSet<>(Collections.singleton(pattern)).contains(pattern.clone()));
        IntervalColorBackground interval = new IntervalColorBackground(Color.RED, IntervalColorBackground.HORIZONTAL);
        assertTrue(new HashSet<>(Collections.singleton(interval)).contains(interval.clone()));
    }

    @Test
    public void colorBackgroundsAskedForAtOnceAreOneInstanceAColor() throws Exception {
        // Eight rows of 20000 entries: every thread asks for the same colors, new Color(0) up to
        // new Color(19999), in the same order.
        ColorBackground[][] got = new ColorBackground[8][20000];
        // The barrier releases all threads together, so their first calls overlap as far as
        // possible.
        CyclicBarrier start = new CyclicBarrier(got.length);
        Thread[] threads = new Thread[got.length];
        for (int t = 0; t < got.length; t++) {
            ColorBackground[] mine = got[t];
            threads[t] = new Thread(() -> {
                try {
                    // A thread whose wait fails returns and leaves its row null, and that row is
                    // still compared against row 0 below.
                    start.await();
                } catch (Exception e) {
                    return;
                }
                for (int i = 0; i < mine.length; i++) {
                    mine[i] = ColorBackground.getInstance(new Color(i));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        for (ColorBackground[] mine : got) {
            for (int i = 0; i < mine.length; i++) {
                // Row 0 is the reference: for each color, every thread must hold the very same
                // instance, not just an equal one.
                assertSame(got[0][i], mine[i]);
            }
        }
    }
}
