/*
 * Measures and renders HTML text with a Swing JEditorPane. The content first has its point sizes
 * rewritten as pixels, then is wrapped in a div with a fixed width or height and laid out by the
 * pane. The pane's preferred size is scaled so that the fixed side matches the limit, which gives
 * the other side in FU, or, for images, the painted pane is scaled into a buffer the size of the
 * target rectangle. All conversions use resolution 96.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

public class Html2ImageUtils {
    public Html2ImageUtils() {
    }

    public static UNIT getHtmlHeight(String content, UNIT paintWidth) {
        double limitWidth = paintWidth.toPixD(96);

        StringBuffer limitDiv = (new StringBuffer("<div style='width:")).append(limitWidth).append("px;height:100%;'>");
        Dimension dd = getHtmlContentDimension(content, limitDiv);

        // Example: a 200px limit and a preferred size of 250×100 give scale 0.8 and a height of
        // 80px, truncated to int before conversion to FU.
        double scale1 = limitWidth / dd.getWidth();

        int heightPx = (int) ((double) dd.height * scale1);

        return FU.valueOfPix(heightPx, 96);
    }

    public static UNIT getHtmlWidth(String content, UNIT paintHeight) {
        double limitHeight = paintHeight.toPixD(96);

        StringBuffer limitDiv = new StringBuffer("<div style='height:");
        limitDiv.append(limitHeight).append("px;width:100%;'>");

        Dimension dd = getHtmlContentDimension(content, limitDiv);

        // This mirrors getHtmlHeight: the scale fixes the height at the limit and the width
        // follows, with fractional pixels dropped by the int cast.
        double scale1 = limitHeight / dd.getHeight();

        double widthPx = (int) ((double) dd.width * scale1);

        return FU.valueOfPix((int) widthPx, 96);
    }

    private static Dimension getHtmlContentDimension(String content, StringBuffer limitDiv) {
        content = convertPt2Px(content);
        content = limitDiv.append(content).append("</div>").toString();

        JEditorPane editorPane = new JEditorPane();

        editorPane.setContentType("text/html");
        editorPane.setText(content);

        // Only the preferred size is used; the pane is never shown or painted here.
        return editorPane.getPreferredSize();
    }

    private static String convertPt2Px(String content) {
        try {
            int fromIndex = 0;
            while (content != null) {
                // Every occurrence of "pt" is examined, including ones inside ordinary words;
                // those fail to parse as numbers and are skipped.
                int ptIndex = content.indexOf("pt", fromIndex);
                if (ptIndex == -1) {
                    break;
                }
                fromIndex = ptIndex + 2;
                // look back up to 10 chars for the space or colon that starts the number
                int tempIndex = 0;
                for (int i = 0; i < 10; i++) {
                    tempIndex = ptIndex - i;
                    // A match at index 0 is not accepted; if nothing matches, tempIndex ends at
                    // ptIndex minus 9 and that span is tried as the number.
                    if (tempIndex > 0 && (content.charAt(tempIndex) == ' ' || content.charAt(tempIndex) == ':')) {
                        break;
                    }
                }
                if (tempIndex > 0) {
                    // Example: in "font-size:12pt" the colon is found, the span ":12" becomes
                    // "12", and every "12pt" in the content is replaced with the pixel value that
                    // PT.pt2pix gives at 96.
                    String ptStr = content.substring(tempIndex, ptIndex).replaceAll(":", "").trim();
                    double ptNum;
                    try {
                        ptNum = Double.parseDouble(ptStr);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    // The text before "pt" is used as a regular expression by replaceAll, so all
                    // equal occurrences are rewritten at once.
                    content = content.replaceAll(ptStr + "pt", PT.pt2pix(ptNum, 96) + "px");
                    // Scanning resumes at the start of the rewritten number, which now ends in
                    // "px", so it is not matched again.
                    fromIndex = tempIndex;
                }
            }
        } catch (Exception e) {
            // Any unexpected failure is logged, and the content converted so far is returned.
            FRContext.getLogger().error(e.getMessage());
        }
        return content;
    }

    public static BufferedImage createHTMLContentBufferedImage(String value,
                                                               Rectangle paintRectangle,
                                                                   int compassOffsetX, int compassOffsetY) {
        StringBuffer limitDiv = (new StringBuffer("<div style='width:")).append(paintRectangle.width).append("px;height:100%;'>");
        value = convertPt2Px(value);
        value = limitDiv.append(value).append("</div>").toString();

        JEditorPane edPane = new JEditorPane();

        edPane.setContentType("text/html");
        edPane.setText(value);

        Dimension prefSize = edPane.getPreferredSize();
        BufferedImage img = CoreGraphHelper.createBufferedImage(paintRectangle.width, paintRectangle.height, 6);
        Graphics2D g2d = img.createGraphics();

        // The offsets shift the drawing origin only for the painting and are undone before the
        // graphics is disposed.
        g2d.translate(compassOffsetX, compassOffsetY);
        g2d.setPaint(Color.WHITE);

        // The pane is laid out at its preferred width and scaled so that width fills the
        // rectangle; the height is not fitted separately, so taller content ends at the image's
        // bottom edge.
        double scale = (double) paintRectangle.width / (prefSize.width * 1.0);

        g2d.scale(scale, scale);
        edPane.setSize(prefSize);
        edPane.paint(g2d);

        img.flush();
        img.flush();

        g2d.translate(-compassOffsetX, -compassOffsetY);
        g2d.dispose();

        return img;
    }

}
