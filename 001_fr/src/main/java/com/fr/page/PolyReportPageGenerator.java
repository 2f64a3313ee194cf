/*
 * Paginates a poly report on one plane cut into page-sized cells. place() splits each cell block
 * into column segments and row segments. Every column segment paired with every row segment
 * becomes a clipped page in the cell named by the two page indexes. A chart becomes one clipped
 * page in the cell holding its top-left corner. Cells are kept in a map keyed by "x,y" while the
 * largest x and y are tracked. That grid is then walked in the settings' page order, and each cell
 * with content becomes a ReportPage.
 */
package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.block.Block;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合报表的分页.
 * <p/>
 * 各个块按自己的位置摆在一张大平面上, 平面按纸张可打印的宽高切成格子, 每个格子是一页.
 * 单元格块按列(行)依次放入页中, 跨过页边的列(行)移到下一页的开头; 图表块放在它左上角所在的页,
 * 超出页面的部分裁掉. 没有任何内容的页不输出. 页面模块以名字 PolyReportPageGenerator 注册它.
 */
public class PolyReportPageGenerator implements PageGeneratorProvider {

    private AbstractResPolyReport report;
    private PaperSettingProvider paperSetting;
    private ReportSettingsProvider reportSettings;

    /**
     * @param report       结果聚合报表
     * @param paperSetting 纸张设置, 为null时用报表的
     */
    public PolyReportPageGenerator(AbstractResPolyReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
        if (paperSetting == null) {
            paperSetting = settings.getPaperSetting();
        } else if (paperSetting != settings.getPaperSetting() && settings instanceof ReportSettings) {
            try {
                ReportSettings cloned = (ReportSettings) ((ReportSettings) settings).clone();
                cloned.setPaperSetting(paperSetting);
                settings = cloned;
            } catch (CloneNotSupportedException e) {
                // 沿用报表的设置
            }
        }
        // Falls back to a default PaperSetting when the report has none either, so paintWidth and
        // paintHeight always have a setting to use.
        this.paperSetting = paperSetting == null ? new PaperSetting() : paperSetting;
        this.reportSettings = settings;
    }

    public ReportPageProvider[] getReportPages() {
        // Printable width and height come from the AbstractECPageGenerator helpers, as FU longs. A
        // value of zero or below disables splitting along that axis, both in place() and in the
        // chart case.
        long width = paintWidth();
        long height = paintHeight();

        // 键是"x,y", 值是这页上的裁剪页
        Map grid = new HashMap();
        // These are the highest page indexes used. The output loops scan from 0 up to them, and
        // addKey skips cells that never got content.
        int maxX = 0, maxY = 0;
        for (int i = 0, len = report.getBlockCount(); i < len; i++) {
            Block block = report.getBlock(i);
            UnitRectangle bounds = block.getBounds();
            // Missing bounds or coordinates put the block at 0, and negative positions are clamped
            // to 0, so no page index goes negative.
            long bx = bounds == null || bounds.x == null ? 0 : Math.max(0, bounds.x.toFU());
            long by = bounds == null || bounds.y == null ? 0 : Math.max(0, bounds.y.toFU());
            if (block instanceof ResultECBlock) {
                ResultECBlock ec = (ResultECBlock) block;
                // Columns and rows are placed independently. A block with 2 column segments and 3
                // row segments yields 6 clipped pages, one per pair, each carrying its page
                // coordinates and its offset within those pages.
                List columns = place(ReportHelper.getColumnWidthList(ec), ec.getColumnCount(), bx, width);
                List rows = place(ReportHelper.getRowHeightList(ec), ec.getRowCount(), by, height);
                for (int c = 0; c < columns.size(); c++) {
                    Segment cs = (Segment) columns.get(c);
                    for (int r = 0; r < rows.size(); r++) {
                        Segment rs = (Segment) rows.get(r);
                        ClippedPageProvider clipped = new ClippedECPage(report, ec, 0, paperSetting,
                                new FT[]{rs.ft}, new FT[]{cs.ft}, FU.getInstance(cs.offset), FU.getInstance(rs.offset), cs.page, rs.page);
                        put(grid, cs.page, rs.page, clipped);
                        maxX = Math.max(maxX, cs.page);
                        maxY = Math.max(maxY, rs.page);
                    }
                }
            } else if (block instanceof ResultChartBlock && bounds != null) {
                // Finds the page holding the chart's corner. With width 1000 and bx 2500, px = 2
                // and offX = 500. A width of zero or below keeps the chart on page 0 with offX
                // equal to bx.
                int px = width > 0 ? (int) (bx / width) : 0;
                int py = height > 0 ? (int) (by / height) : 0;
                long offX = bx - px * width;
                long offY = by - py * height;
                long w = bounds.width == null ? 0 : bounds.width.toFU();
                long h = bounds.height == null ? 0 : bounds.height.toFU();
                // Keeps only the part of the chart that fits on its page from the offset, with
                // width min(w, width - offX). An 800-wide chart at offX 500 with width 1000 keeps
                // 500. The size never drops below 0, and any overflow onto further pages is
                // dropped.
                UnitRectangle intersect = new UnitRectangle(UNIT.ZERO, UNIT.ZERO,
                        FU.getInstance(Math.max(0, Math.min(w, width - offX))),
                        FU.getInstance(Math.max(0, Math.min(h, height - offY))));
                put(grid, px, py, new ClippedChartPage((ResultChartBlock) block, intersect,
                        FU.getInstance(offX), FU.getInstance(offY), px, py));
                maxX = Math.max(maxX, px);
                maxY = Math.max(maxY, py);
            }
        }

        List keys = new ArrayList();
        // Page order 0 walks down each page column before moving right. Any other value walks
        // across each page row first.
        boolean downThenOver = reportSettings.getPageOrder() == 0;
        if (downThenOver) {
            for (int x = 0; x <= maxX; x++) {
                for (int y = 0; y <= maxY; y++) {
                    addKey(keys, grid, x, y);
                }
            }
        } else {
            for (int y = 0; y <= maxY; y++) {
                for (int x = 0; x <= maxX; x++) {
                    addKey(keys, grid, x, y);
                }
            }
        }

        // A report with no content still yields one empty page, at (0, 0) with a total of 1.
        if (keys.isEmpty()) {
            ReportPage empty = newPage(1, 0, 0);
            return new ReportPageProvider[]{empty};
        }
        // The total counts only filled cells. With cells (0,0), (1,0) and (0,2) filled, the total
        // is 3 even though the grid spans 2 by 3.
        int total = keys.size();
        ReportPageProvider[] pages = new ReportPageProvider[total];
        for (int i = 0; i < total; i++) {
            int[] xy = (int[]) keys.get(i);
            ReportPage page = newPage(total, xy[0], xy[1]);
            // Clipped pages are added in the order their blocks were visited, so earlier blocks
            // come first on each page.
            List clippedList = (List) grid.get(xy[0] + "," + xy[1]);
            for (int j = 0; j < clippedList.size(); j++) {
                page.addClippedPage((ClippedPageProvider) clippedList.get(j));
            }
            pages[i] = page;
        }
        return pages;
    }

    private ReportPage newPage(int total, int x, int y) {
        // The settings passed here may be the clone carrying the caller's paper. They are handed
        // over only when they are a ReportSettings.
        return reportSettings instanceof ReportSettings
                ? new ReportPage(report, total, x, y, (ReportSettings) reportSettings)
                : new ReportPage(report, total, x, y);
    }

    /**
     * Adds a key only for a cell that received at least one clipped page; this is how empty pages
     * are left out.
     */
    private static void addKey(List keys, Map grid, int x, int y) {
        if (grid.containsKey(x + "," + y)) {
            keys.add(new int[]{x, y});
        }
    }

    /**
     * Groups clipped pages per cell, creating the cell's list on first use.
     */
    private static void put(Map grid, int x, int y, ClippedPageProvider clipped) {
        String key = x + "," + y;
        List list = (List) grid.get(key);
        if (list == null) {
            list = new ArrayList();
            grid.put(key, list);
        }
        list.add(clipped);
    }

    /**
     * 把从start处开始的count列(行)放入宽(高)为pageSize的页中.
     */
    private static List place(DynamicUnitList sizes, int count, long start, long pageSize) {
        List segments = new ArrayList();
        // A page size of zero or below keeps all count items in one segment, on page 0 at offset
        // 0.
        if (pageSize <= 0) {
            segments.add(new Segment(0, new FT(0, count), 0));
            return segments;
        }
        int page = (int) (start / pageSize);
        long cursor = start;
        Segment current = new Segment(page, new FT(0, 0), start - page * pageSize);
        segments.add(current);
        for (int i = 0; i < count; i++) {
            long size = sizes.get(i).toFU();
            // An item that crosses the page end moves to the next page only when the cursor is
            // past that page's start. An item beginning exactly at a page start stays there even
            // if it is bigger than the page. A new segment is opened only when the current one
            // already holds an item.
            if (cursor + size > (page + 1) * pageSize && cursor > page * pageSize && i > current.ft.from) {
                page++;
                cursor = page * pageSize;
                current = new Segment(page, new FT(i, i), 0);
                segments.add(current);
            } else if (cursor + size > (page + 1) * pageSize && cursor > page * pageSize) {
                // 块的第一列(行)就跨过了页边: 整块从下一页开头放
                page++;
                cursor = page * pageSize;
                current.page = page;
                current.offset = 0;
            }
            cursor += size;
            // current.ft keeps its from and now ends after item i.
            current.ft = new FT(current.ft.from, i + 1);
        }
        return segments;
    }

    private long paintWidth() {
        return AbstractECPageGenerator.paintWidth(paperSetting);
    }

    private long paintHeight() {
        return AbstractECPageGenerator.paintHeight(paperSetting, reportSettings);
    }

    /**
     * 一段连续的列(行)及它所在的页和在页中的偏移.
     */
    private static class Segment {
        int page;
        FT ft;
        long offset;

        Segment(int page, FT ft, long offset) {
            this.page = page;
            this.ft = ft;
            this.offset = offset;
        }
    }
}
