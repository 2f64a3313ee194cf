/*
 * Lays out and draws a composite pie chart. In each category, a data point whose percent value is
 * below smallPercent leaves the main pie, unless it belongs to the last series. It goes instead
 * into a secondary pie (subType 2) or a stacked bar (subType 3) to the right of the main pie. The
 * overridden protected hooks supply per-point start angle, percent, radius, centre and shape, each
 * deciding first whether the point belongs to the main group or the secondary group.
 * layoutDataSeriesGlyph then builds grey lead lines from the last series' slice to the secondary
 * figure and stores them in list, and draw paints whatever list currently holds. Percents are
 * computed within each group separately from absolute values.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 复合饼图类
 */
public class CompositePiePlotGlyph extends PiePlotGlyph {

    private static final long serialVersionUID = 8976370546122236609L;

    /**
     * Full-circle angle, used to turn a group percent into degrees of sweep.
     */
    private final static double CIR_ANGLE = 360.0;

    /**
     * Half-circle angle: scales the last series' percent into the main pie's start offset, and is
     * the arc extent from which lead lines switch to tangent points.
     */
    private final static double PIE_ANGLE = 180.0;

    /**
     * Serves two roles: the fraction of a category slot where the main pie centre sits, and the
     * factor by which changeRadius enlarges main slices or shrinks secondary ones.
     */
    private final static double RIGHT_PO = 0.3;

    public final static double SMALLPERCENT_LABEL_RADIUS_COEFFICIENT = 0.7;

    //小饼中心位置的系数
    public final static double SUB_CENTER_COEFFICIENT = 0.8;

    /**
     * Lead-line paths in coordinates relative to the glyph bounds; cleared and refilled by
     * layoutDataSeriesGlyph and read by draw.
     */
    private List list = new ArrayList();

    //子图类型：2 复合饼饼，3 复合柱饼
    private int subType = 1;

    //小饼所占比例的基准
    protected double smallPercent = 0.05;

    /**
     * 设置子图类型
     * @param subType 子图类型
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * 获取子图类型
     * @return 子图类型
     */
    public int getSubType() {
        return subType;
    }

    /**
     * 设置小饼所占比例的基准
     * @param smallPercent 小饼所占比例的基准
     */
    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    /**
     * 画
     * @param g 画笔
     * @param res 分辨率
     */
    public void draw(Graphics g, int res) {
        // The parent draws first, so the lead lines end up painted on top of the slices.
        super.draw(g, res);
        Graphics2D g2d = (Graphics2D) g;

        Color oldColor = g.getColor();

        //将画布放置到图形的位置
        g2d.translate(getBounds().getX(), getBounds().getY());

        // Paths are built relative to the bounds origin, because getCenterPoint starts x at 0, so
        // the canvas is shifted before drawing and shifted back afterwards.
        g2d.setColor(new Color(125, 125, 125));
        //画出list中的线
        for(int i = 0; i < list.size(); i++) {
            GeneralPath path = (GeneralPath) list.get( i );

            GraphHelper.draw(g2d, path, 1);
        }

        //画布复位
        g2d.translate(-getBounds().getX(), -getBounds().getY());

        // Restores the caller's colour so later painting is not left grey.
        g2d.setColor(oldColor);
    }

    /**
     * 初始化饼图图形
     * @param res 分辨率
     */
    public void layoutDataSeriesGlyph(int res) {
        // Cleared first so that repeated layouts do not keep lead lines from an earlier pass.
        list.clear();

        //按类别画图
        for(int categoryIndex = 0; categoryIndex < getCategoryCount(); categoryIndex++) {

            //初始化每个类别中所有的标签数据
            initLabelData(categoryIndex, res);

            //调用这个方法实现每个类别中所有序列的画饼
            dealWithDataSeries(categoryIndex, res);

            //计算引导线的path
            GeneralPath path = getLinePath(categoryIndex);

            if(path != null) {
                list.add(path);
            }
        }

        //处理标签
        dealLabelBoundsInOrder();

        //重叠标签的处理
        this.dealLeadLineSeries();
    }

    /**
     * 处理最佳半径的方法
     * @param resultD 最佳半径
     * @param categoryIndex 第几个类别
     * @return 处理后的半径
     */
    protected double deal4BestRad(double resultD, int categoryIndex) {
        // Shrinks the parent's best radius to 80%, leaving room in each category slot for the
        // secondary figure.
        return super.deal4BestRad(resultD, categoryIndex) * SUB_CENTER_COEFFICIENT;
    }

    /**
     * 获取一个饼的开始角度
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @return 一个饼的开始角度
     */
   protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) {

        // Arguments arrive as (category, series), unlike most methods here; both group tests below
        // use the same rule as isMainPie.
        DataPoint4Pie dataPoint4Pie = (DataPoint4Pie) getSeries(seriesIndex).getDataPoint(categoryIndex);

        boolean isMainPie = (dataPoint4Pie.getPercentValue() >= smallPercent) || (seriesIndex == getSeriesSize() - 1);

        //起始角度加上同一个饼中前面各部分的角度
        double startAngle = getStartAngle(seriesIndex, categoryIndex);

        // Adds the sweep of every earlier series in the same group. With last-series main percent
        // p, the last slice starts at 180p + (1 − p)·360 = 360 − 180p and ends at 360 + 180p, so
        // it is centred on angle 0, facing the secondary figure.
        for(int i = 0; i < seriesIndex; i++) {
            DataPoint4Pie dataPoint = (DataPoint4Pie)getSeries(i).getDataPoint(categoryIndex);

            if(isMainPie) {
                if(dataPoint.getPercentValue() >= smallPercent ||  i == getSeriesSize() - 1) {
                    startAngle += getPercent(i, categoryIndex) * CIR_ANGLE;
                }
            }else {
                if(dataPoint.getPercentValue() < smallPercent && i != getSeriesSize() - 1){
                    startAngle += getPercent(i, categoryIndex) * CIR_ANGLE;
                }
            }
        }

        return startAngle;
    }

   /**
    * 设置饼的开始画饼的角度
    * @param seriesIndex 第几个序列
    * @param categoryIndex 第几个类别
    * @return 开始画饼的角度
    */
   protected double getStartAngle(int seriesIndex, int categoryIndex) {
       // Main slices start at 180 times the last series' main percent, which centres that slice as
       // traced above; secondary slices all start from 90.
       DataPoint4Pie dataPie = (DataPoint4Pie) getSeries(seriesIndex).getDataPoint(categoryIndex);
       if(dataPie.getPercentValue() >= smallPercent || seriesIndex == getSeriesSize() - 1){
           return PIE_ANGLE *  getPercent(getSeriesSize() - 1, categoryIndex);
       }
       return 90;
   }

    /**
     * 求一个饼所占百分比
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @return 一个饼所占百分比
     */
    protected double getPercent(int seriesIndex, int categoryIndex) {
        // The percent is relative to the point's own group, so main slices fill a whole pie and
        // secondary slices fill another.
        boolean isMainPie = this.isMainPie(seriesIndex, categoryIndex);

        double totalValue = getTotalValue(categoryIndex, isMainPie);
        // A group with no absolute value, or no members, yields 0 rather than dividing by zero.
        if(totalValue <= 0){
            return 0;
        }

        DataSeries dataSeries = getSeries(seriesIndex);
        DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(categoryIndex);

        return Math.abs(dataPoint.getValue()) / totalValue;
    }

    /**
     * 求所有大饼总共的值
     * @param categoryIndex 第几个类别
     * @param isMore 是否是大饼
     * @return 所有大饼总共的值
     */
    protected double getTotalValue(int categoryIndex, boolean isMore) {
        // Sums absolute values, so negative values count by size. Example: with percent values
        // 0.6, 0.02, 0.03, 0.35 and values 60, 2, 3, 35, the main total is 95 and the secondary
        // total is 5, giving series 2 a secondary percent of 0.6.
        double totalValue = 0;
        int seriesSize = getSeriesSize();

        for(int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
            DataSeries dataSeries = getSeries(seriesIndex);
            DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(categoryIndex);

           double percentValue = dataPoint.getPercentValue();

           // The last series always counts in the main total and never in the secondary one,
           // whatever its percent value.
           if(isMore) {
                if(percentValue >= smallPercent ||  seriesIndex == getSeriesSize() - 1) {
                    totalValue += Math.abs(dataPoint.getValue());
                }
            }else {
               if(percentValue < smallPercent && seriesIndex != getSeriesSize() - 1){
                   totalValue += Math.abs(dataPoint.getValue());
               }
            }
        }
        return totalValue;
    }

    /**
     * 改变半径的大小
     * @param categoryIndex 第几个类别
     * @param seriesIndex 第几个序列
     * @return 改变后的半径
     */
    protected double changeRadius(int categoryIndex, int seriesIndex) {

        // Uses the inherited radius: main slices get 1.3 times it, secondary slices 0.7 times it.
        boolean isMainPie = this.isMainPie(seriesIndex, categoryIndex);

        return isMainPie ? radius * (1 + RIGHT_PO) : radius * (1 - RIGHT_PO);
    }

    /**
     * 根据画图类型不同获取path路径
     * @param categoryIndex 第几个类别
     * @return 根据画图类型不同获取到的path路径
     */
    protected GeneralPath getLinePath(int categoryIndex) {
        // Lead lines are only built for the secondary-pie and bar subtypes, and only when the last
        // series has a non-zero share of the main pie to attach them to.
        if(getSubType() == 2
                && this.getPercent(getSeriesSize() - 1, categoryIndex) > 0) {
            return getLinePath4PieSub( categoryIndex );
        }else if(getSubType() == 3
                && this.getPercent(getSeriesSize() - 1, categoryIndex) > 0) {
            return getLinePath4BarSub( categoryIndex );
        }

        return null;
    }

    /**
     * 求饼的中心点
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @return 一个饼的中心点
     */
    protected Point2D getCenterPoint(int seriesIndex, int categoryIndex) {
        DataSeries dataSeries = getSeries(seriesIndex);
        DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(categoryIndex);

        // A point with a null value gets no centre.
        if(dataPoint.isValueIsNull()){
            return null;
        }

        // Each category gets an equal horizontal slot. Example: width 600 with 2 categories gives
        // 300 per slot; in category 1 the main centre is at x = 300 + 90 = 390 and the secondary
        // centre at x = 300 + 240 = 540, both at half the height.
        double eachWidth = getBounds().getWidth() / getCategoryCount();

        //设置小饼的位置
        if(getSubType() == 2||getSubType() == 3) {
            if((dataPoint.getPercentValue() >= smallPercent) ||  seriesIndex == getSeriesSize() - 1) {
                double centerX = categoryIndex * eachWidth + eachWidth * RIGHT_PO;
                return new Point2D.Double(centerX, getBounds().getHeight() / 2);
            }else {
                double centerBX = categoryIndex * eachWidth + eachWidth *  SUB_CENTER_COEFFICIENT;
                return new Point2D.Double(centerBX, getBounds().getHeight() / 2);
            }
        }

        // Subtypes other than 2 and 3 get no centre.
        return null;
    }

    /**
     * 设置标签的位置
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @return 是否在外面
     */
    protected boolean isOutsideLabel(int seriesIndex, int categoryIndex) {
        AttrContents attrContents = (AttrContents) getConditionCollection().getDataSeriesCondition(
                AttrContents.class, getSeries(seriesIndex).getDataPoint(categoryIndex), null);

        // Only main-pie slices may be labelled outside or with a guide line; secondary slices
        // never count as outside.
        return (attrContents.getPosition() == LABEL_OUTSIDE || attrContents.isShowGuidLine())
                && isMainPie(seriesIndex, categoryIndex);
    }

    /**
     * 获取dataPoint的图形
     * @param dataPoint 点对象
     * @return dataPoint的图形
     */
    protected Shape getArc2D(DataPoint dataPoint) {
        int seriesIndex = dataPoint.getSeriesIndex();
        int categoryIndex = dataPoint.getCategoryIndex();
        // The start angle is reduced modulo 360, since the main-pie sums can pass a full turn.
        double seriesStartAngle = getSeriesStartAngle(categoryIndex, seriesIndex) % CIR_ANGLE;
        Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);

        // Secondary points are drawn at half the radius, either as a pie slice or as a bar
        // segment; any other subtype leaves them without a shape.
        if(dataPoint.getPercentValue() < smallPercent &&  seriesIndex != getSeriesSize() - 1) {
            if(getSubType() == 2) {
                return getDataPointShape(
                         centerPoint, seriesStartAngle, radius / 2, seriesIndex, categoryIndex);
            } else if(getSubType() == 3) {
                return get4PieBar(seriesIndex, categoryIndex, centerPoint, radius / 2);
            }

            return null;
        }

        return getDataPointShape(
                    centerPoint, seriesStartAngle, radius, seriesIndex, categoryIndex);
    }

    /**
     * 获取复合柱饼图形
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @param p 中心点
     * @param radius 半径
     * @return 复合柱饼图形
     */
    private Rectangle2D get4PieBar(int seriesIndex, int categoryIndex, Point2D p, double radius) {
        // The radius parameter shadows the field, and getArc2D passes half the field radius here.
        double preSumPercent = 0;
        boolean isMainPie = this.isMainPie(seriesIndex, categoryIndex);

        //获取到之前累加的百分比
        for(int i = 0; i < seriesIndex; i++) {
            boolean tmpMainPie = this.isMainPie(i, categoryIndex);
            if(isMainPie == tmpMainPie) {
                double percent = this.getPercent(i, categoryIndex);
                preSumPercent += percent;
            }
        }

      //这个饼所占的百分比
      double dataPercent = this.getPercent(seriesIndex, categoryIndex);

      // The bar is radius wide and 2·radius tall, centred on p. Example: radius 50 (field 100),
      // preSum 0.4 and percent 0.25 give x = px − 25, y = py − 50 + 40 = py − 10, width 50, height
      // 25.
      return new Rectangle2D.Double(p.getX() - radius / 2 , p.getY() - radius + preSumPercent * 2* radius,
             radius, radius * 2 * dataPercent);
    }

    /**
     * 复合柱饼的引导线构造
     * @param categoryIndex 第几个类别
     * @return 复合柱饼的引导线
     */
    private GeneralPath getLinePath4BarSub(int categoryIndex) {
        GeneralPath linePath = new GeneralPath();

        double eachWidth = getBounds().getWidth() / getCategoryCount();
        // Recomputes the secondary centre as getCenterPoint does, so the line ends match the bar's
        // top-left corner (x − radius/4, y − radius/2) and bottom-left corner.
        double centerBX = categoryIndex * eachWidth + eachWidth * SUB_CENTER_COEFFICIENT;
        Point2D bCenterPoint = new Point2D.Double(centerBX, getBounds().getHeight() / 2);

        DataPoint4Pie pie = (DataPoint4Pie)getSeries(getSeriesSize() - 1).getDataPoint(categoryIndex);
        Arc2D arc = (Arc2D)pie.getShape();

        // The arc end nearer the top of the screen (smaller y) becomes highPoint and the other
        // becomes lowPoint.
        Point2D highPoint = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getStartPoint() : arc.getEndPoint();
        Point2D lowPoint =  arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getEndPoint() : arc.getStartPoint();

        //防止出现角度大于180时的突破柱饼视图的问题
        if(arc.getAngleExtent() >= PIE_ANGLE) {
            Point2D arcCenterPoint = new Point2D.Double(arc.getCenterX(), arc.getCenterY());
            double angle = getAngle4Pie(arcCenterPoint, new Point2D.Double(bCenterPoint.getX() - radius / 2 / 2, bCenterPoint.getY() - radius / 2));
            highPoint = new Point2D.Double(arcCenterPoint.getX() + Math.cos(angle) * radius,
                arcCenterPoint.getY() - Math.sin(angle) * radius);

            lowPoint = new Point2D.Double(arcCenterPoint.getX() + Math.cos(angle) * radius,
                arcCenterPoint.getY() + Math.sin(angle) * radius);
        }

        if(bCenterPoint != null) {
            linePath.moveTo((float) (bCenterPoint.getX() - radius / 2 / 2), (float) (bCenterPoint.getY() - radius / 2));
            linePath.lineTo((float) highPoint.getX(), (float)highPoint.getY());
        }

        if(bCenterPoint != null){
            linePath.moveTo( (float)lowPoint.getX(), (float)lowPoint.getY());
            linePath.lineTo((float) (bCenterPoint.getX() - radius / 2 / 2), (float) (bCenterPoint.getY() + radius / 2));
        }

        return linePath;
    }

    /**
     * 复合饼饼的引导线构造
     * @param categoryIndex 第几个类别
     * @return 复合饼饼的引导线
     */
    private GeneralPath getLinePath4PieSub(int categoryIndex) {
        GeneralPath linePath = new GeneralPath();

        DataPoint4Pie pie = (DataPoint4Pie)getSeries(getSeriesSize() - 1).getDataPoint(categoryIndex);
        Arc2D arc = (Arc2D)pie.getShape();

        // Same high/low choice as the bar variant, taken from the last series' arc.
        Point2D highPoint = arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getStartPoint() : arc.getEndPoint();
        Point2D lowPoint =  arc.getEndPoint().getY() > arc.getStartPoint().getY() ? arc.getEndPoint() : arc.getStartPoint();

        // Topmost and bottommost points of the secondary slices; either is null when there are no
        // secondary slices, and its line is then skipped.
        Point2D topPoint = getPoint(categoryIndex, true);
        Point2D bottomPoint = getPoint(categoryIndex, false);

        //解决外扯引导线超过180的bug
        if(arc.getAngleExtent() >= PIE_ANGLE && topPoint != null && bottomPoint != null) {
            Point2D arcCenterPoint = new Point2D.Double(arc.getCenterX(), arc.getCenterY());

            double topAngle = getAngle4Pie(arcCenterPoint, topPoint);
            highPoint = new Point2D.Double(arcCenterPoint.getX() + Math.cos(topAngle) * radius,
                arcCenterPoint.getY() - Math.sin(topAngle) * radius);

            double bottomAngle = getAngle4Pie(arcCenterPoint, bottomPoint);
            lowPoint = new Point2D.Double(arcCenterPoint.getX() + Math.cos(bottomAngle) * radius,
                arcCenterPoint.getY() + Math.sin(bottomAngle) * radius);
        }

        if(topPoint != null) {
            linePath.moveTo((float)topPoint.getX(), (float)topPoint.getY());
            linePath.lineTo((float) highPoint.getX(), (float)highPoint.getY());
        }

        if(bottomPoint != null) {
            linePath.moveTo((float) lowPoint.getX(), (float)lowPoint.getY());
            linePath.lineTo((float)bottomPoint.getX(), (float)bottomPoint.getY());
        }

        return linePath;
    }

    /**
     * 获取线偏移的角度
     * @param centerPoint 中心点
     * @param valuePoint 点
     * @return 线偏移的角度
     */
    private double getAngle4Pie(Point2D centerPoint, Point2D valuePoint) {
        // Absolute distances fold every point into one quadrant, and the angle is returned in
        // radians. atan gives the direction of the point from the centre; acos(radius / distance)
        // adds the angle out to the tangent point. Example: offsets of 100 and 100 with radius 50
        // give 0.785 + 1.209 ≈ 1.995.
        double xLength = Math.abs(centerPoint.getX() - valuePoint.getX());
        double yLength = Math.abs(centerPoint.getY() - valuePoint.getY());
        double xAngle = Math.atan(yLength / xLength);
        double yAngle = Math.acos(radius * Math.sin(xAngle) / yLength);
        return xAngle + yAngle;
    }

    /**
     * 获取所有饼的上划线端点
     * @param categoryIndex 第几个类别
     * @param isTop 是不是顶端
     * @return 饼的上划线端点
     */
    private Point2D getPoint(int categoryIndex, boolean isTop){
        Point2D point = null;

        int seriesSize = getSeriesSize();

        for(int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
            DataPoint4Pie pie = (DataPoint4Pie)getSeries(seriesIndex).getDataPoint(categoryIndex);

            Arc2D arc = (Arc2D)pie.getShape();

            // Only secondary slices are considered; y is the top or bottom of each arc's bounds.
            if(pie.getPercentValue() < smallPercent && seriesIndex != getSeriesSize() - 1) {
               Rectangle2D bounds = arc.getBounds2D();

               double y = bounds.getY();
               if(!isTop){
                   y = bounds.getY() +  bounds.getHeight();
               }

               double R = arc.getWidth() / 2;
               double my = arc.getCenterY();
               double mx = arc.getCenterX();

               // The x on the circle at that height comes from asin; cosine of an asin result is
               // never negative, so x lies on the right half of the circle or on its centre line.
               double sina = (my - y) / R;

                // 防止舍入误差引起的asin(1.0000000000002)类型的数学计算错误
                sina = Math.min(1.0, sina);
                sina = Math.max(-1.0, sina);
               double tmpAngle = Math.asin(sina) * 180 / Math.PI;
               double x = mx + (R * Math.cos(Math.PI * tmpAngle / 180));

               // Keeps the smallest y for the top and the largest y for the bottom.
               if(isNewPoint(point, isTop, y)){
                   point = new Point2D.Double(x ,y);
               }
            }
        }

        return point;
    }

    /**
     * 比较是否取新点
     * @param point 点对象
     * @param isTop 是不是点对象在顶层
     * @param y y坐标
     * @return 是否取新点
     */
    private boolean isNewPoint(Point2D point, boolean isTop, double y) {
        // Ties replace the stored point, so among equal heights the later series wins.
        return (point == null || (isTop && y <= point.getY())
                || (!isTop && y >= point.getY()));
    }

    /**
     * 判断是不是在大饼中
     * @param seriesIndex 第几个序列
     * @param categoryIndex 第几个类别
     * @return 是不是在大饼中
     */
    private boolean isMainPie(int seriesIndex, int categoryIndex) {
        DataPoint4Pie dataPoint = (DataPoint4Pie) getSeries(seriesIndex).getDataPoint(categoryIndex);
       // Shared membership rule: at or above smallPercent, or the last series, means main pie.
       return dataPoint.getPercentValue() >= smallPercent ||  seriesIndex == getSeriesSize() - 1;
    }

    /**
     * 生成json内容
     * @return json
     * @throws JSONException 属性名字写入错误
     */
    public JSONObject toJSONObject() throws JSONException {
        // Extends the parent's JSON with the two settings that decide the grouping and the
        // secondary figure.
        JSONObject js = super.toJSONObject();

        js.put("subType", subType);
        js.put("smallPercent", smallPercent);

        return js;
    }

    /**
     * 获取图形类型
     * @return 图形类型
     */
    public String getPlotGlyphType(){
        // Fixed type name for this glyph, returned whatever the settings.
        return "CompositePiePlotGlyph";
    }

}
