/*
 * Holds one chart block of a poly sheet: a name, bounds, a chart collection and block attributes.
 * It saves these to XML and reads them back, and it hands a cloned copy of itself to a
 * ChartBlockExecuter for calculation. Setting bounds, including while XML is read, notifies every
 * registered listener. Clones get a fresh listener list and cloned bounds, chart collection and
 * attributes, so the executer works on data apart from the template block.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.block.ChartBlockExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.PropertyChangeAdapter;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PolyChartBlock implements TemplateBlock {

    private String blockName; // 图表块名字

    private UnitRectangle bounds;

    private Report report;

    private BaseChartCollection cc; // 图表块的chart数据

    private PolyBlockAttr blockAttr; // 图表块属性

    /**
     * Raw list of PropertyChangeListener entries, filled by addPropertyListener and walked by
     * firePropertyChange; clone replaces it with an empty list.
     */
    private List createListeners = new ArrayList();

    public PolyChartBlock() {
    }

    public PolyChartBlock(BaseChartCollection cc) {
        this.cc = cc;
    }

    public BaseChartCollection getChartCollection() {
        return cc;
    }

    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * 断定模板Block是否单元格块
     *
     * @return 都不是单元格块
     */
    public boolean isCells() {
        return false;
    }

    /**
     * 得到模板块属性
     *
     * @return 模板块属性
     */
    public PolyBlockAttr getBlockAttr() {
        // Lazily creates a default attribute object, so this getter never returns null; writeXML
        // reads the field directly and may still pass null on.
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    public UnitRectangle getBounds() {
        // Hands out a new rectangle built from the stored one, so callers cannot shift this block
        // by editing the result; null when no bounds were ever set.
        return (bounds == null) ? null : new UnitRectangle(bounds);
    }

    public void setBounds(UnitRectangle bounds) {
        // Negative coordinates are clamped to zero on the passed rectangle itself, which is then
        // kept as is; the argument must not be null. For example x = -5, y = 12 is stored as x =
        // 0, y = 12.
        if (bounds.x.less_than_zero()) {
            bounds.x = UNIT.ZERO;
        }
        if (bounds.y.less_than_zero()) {
            bounds.y = UNIT.ZERO;
        }
        this.bounds = bounds;
        // Listeners are told after the new bounds are in place, so they read the updated value.
        firePropertyChange();
    }

    /**
     * 创建模板块的执行器
     *
     * @param report         执行的模板报表对象
     * @param parameterMap   初始化的执行表的参数字典
     * @param bExecuter      执行的块序列执行器
     * @return  返回图表执行器
     */
    public SheetExecuter createExecuter(TemplateReport report, Map parameterMap, BlockSequenceExecuter bExecuter) {
        PolyChartBlock block = null;
        try {
            // Execution runs on a clone, so the executer never changes this template block or
            // notifies its listeners; the checked clone exception is rethrown unchecked.
            block = (PolyChartBlock) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null parameter map is replaced with the shared empty map, so the executer always gets
        // a non-null map.
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }
        return new ChartBlockExecuter(report, block, parameterMap, bExecuter);
    }

    /**
     * 复制图表模板块非图表部分
     *
     * @param cb     待填充的复制项目
     * @throws CloneNotSupportedException 如果克隆过程出错
     */
    public void cloneWidthoutCC(ResultChartBlock cb) throws CloneNotSupportedException {
        // A null target is a no-op; otherwise the name, cloned bounds and cloned attributes are
        // copied into the result block's fields, and its chart collection is left as it is.
        if (cb == null) {
            return;
        }
        cb.blockName = blockName;
        if (bounds != null) {
            cb.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            cb.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
    }

    public void firePropertyChange() {
        // Notifies in reverse order of registration. Every entry is a PropertyChangeListener.
        for (int i = createListeners.size() - 1; i >= 0; i--) {
            PropertyChangeListener adapter = (PropertyChangeListener) createListeners.get(i);
            adapter.propertyChange();
        }
    }

    public void addPropertyListener(PropertyChangeListener l) {
        // Uses equals, so a listener equal to one already registered replaces it in the same slot
        // instead of being added twice, and each is notified once per change.
        int i = createListeners.indexOf(l);
        if (i == -1) {
            createListeners.add(l);
        } else {
            createListeners.set(i, l);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PCBAttr".equals(tagName)) {
                // Missing attributes default to an empty name and zero coordinates, so a block
                // saved without bounds reads back with a zero rectangle; going through setBounds
                // also clamps negatives and fires listeners.
                this.setBlockName(reader.getAttrAsString("blockName", ""));
                this.setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0L)),
                        FU.getInstance(reader.getAttrAsLong("y", 0L)),
                        FU.getInstance(reader.getAttrAsLong("width", 0L)),
                        FU.getInstance(reader.getAttrAsLong("height", 0L))));
            } else if (ComparatorUtils.equals(tagName, "CC")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The chart collection object is created by StableFactory under the key
                        // "CC" and then fills itself from the nested XML.
                        XMLable xmlable = StableFactory.createXmlObject("CC");
                        PolyChartBlock.this.setChartCollection((BaseChartCollection) reader.readXMLObject(xmlable));
                    }
                });
            } else if ("PolyBlockAttr".equals(tagName)) {
                // Tags other than the three handled here are ignored.
                this.setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // PCBAttr is always written, even with no name or bounds, so readXML always meets that
        // tag; the name is left out when empty and read back as empty.
        writer.startTAG("PCBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        // Coordinates are written as the same long values that readXML turns back into units.
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU())
                    .attr("y", bounds.y.toFU())
                    .attr("width", bounds.width.toFU())
                    .attr("height", bounds.height.toFU());
        }
        writer.end();
        // The CC element is written only when a chart collection exists, so a block without a
        // chart reads back with a null collection.
        if (cc != null) {
            writer.startTAG("CC");
            cc.writeXML(writer);
            writer.end();
        }
        // Gets the raw field, which may be null, not the lazy default from getBlockAttr.
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
    }

    /**
     * Clone.
     */
    public Object clone() throws CloneNotSupportedException {
        PolyChartBlock nb = (PolyChartBlock) super.clone();

        // The shallow copy from super.clone would share the listener list; a new empty list keeps
        // changes to the clone from notifying the original's listeners.
        nb.createListeners = new ArrayList();

        if (bounds != null) {
            nb.bounds = (UnitRectangle) bounds.clone();
        }
        if (StringUtils.isNotEmpty(blockName)) {
            nb.blockName = blockName;
        }

        // Bounds, chart collection and attributes are cloned so that edits to the copy do not
        // reach the template.
        if (cc != null) {
            nb.cc = (BaseChartCollection) cc.clone();
        }
        if (blockAttr != null) {
            nb.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return nb;
    }
}
