/*
 * Finds the outline of the region around a clicked point in an image and returns it as a
 * GeneralPath. makesureImage picks one of two methods. If the image's pixels match those of a
 * bundled reference image, edge detection and thinning fill pixelValues, and getOldPath traces the
 * boundary pixel by pixel. Otherwise the image is wrapped in an ImageJ ImagePlus, and
 * getSelectedPath uses a four-connected Wand outline. The click point and the image must both be
 * set before getSelectedPath is called; the three-argument constructor sets both. When tracing
 * fails or misses the click, a scan-line fallback builds the path, and an empty GeneralPath means
 * nothing was selected.
 */
package com.fr.base.chart;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.image4j.util.ImageUtil;

import ij.ImagePlus;
import ij.gui.Wand;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class ColorSelect4Shape {

    // 16个方向
    private final static int DIR_0 = 0;
    private final static int DIR_1 = 1;
    private final static int DIR_2 = 2;
    private final static int DIR_3 = 3;
    private final static int DIR_4 = 4;
    private final static int DIR_5 = 5;
    private final static int DIR_6 = 6;
    private final static int DIR_7 = 7;
    private final static int DIR_8 = 8;
    private final static int DIR_9 = 9;
    private final static int DIR_10 = 10;
    private final static int DIR_11 = 11;
    private final static int DIR_12 = 12;
    private final static int DIR_13 = 13;
    private final static int DIR_14 = 14;
    private final static int DIR_15 = 15;
    /**
     * The sixteen directions follow getDirection: 0 is +x, 4 is -y, 8 is -x and 12 is +y. Even
     * values between them are diagonals, and odd values have a slope of 1/2 or 2. Adding 8 modulo
     * 16 reverses a direction.
     */
    private final static int DIR_NUM = 16;
    private final static int TWO_DIR = 2;
    private final static double OFF_DIR = 0.5;

    /**
     * FIVE_MOVE is the half-width of the window in check4SelectInLine and the squared-distance
     * limit to the start in whenListEmpty.
     */
    private final static int FIVE_MOVE = 5;
    private final static int JION_SIZE = 6;
    /**
     * Caps the trace steps in getOldPath and the collected points in whenListEmpty, so a contour
     * that never closes still ends.
     */
    private final static int SAFE_NUMBER = 3000;

    //扫描时相邻边界点之间允许的最大横向偏移
    private final static int OFFSET = 10;

    /**
     * Once the scan path holds more than this many points, dealPointInLowWave adds nothing more.
     */
    private final static int SAFE_POINT = 400;

    /**
     * 颜色值异常
     */
    private final static int NO_VALUE = -11;

    /**
     * Marks "no previous direction" at the start of a trace, and any step that getDirection cannot
     * classify.
     */
    private final static int ERROR_DIR = -1;

    /**
     * check4SelectInLine needs more matching pixels than this before it treats the click as inside
     * a region.
     */
    private final static int LINE_POINT_NUM = 50;

    /**
     * Points that must be traced before returning to the start counts as closing, so the first
     * steps near the start do not end the trace.
     */
    private final static int SELECT_POINT_SIZE = 100;

    // 圈周的图片
    private final static Image QZIMAGE = BaseUtils.readImage("com/fr/chart/base/quanzhoucom.png");
    private static int QWIDTH = QZIMAGE.getWidth(null);
    private static int QHEIGHT = QZIMAGE.getHeight(null);
    /**
     * Reference pixels are computed once at class load and compared against each new image in
     * check4UseOld.
     */
    private static int[] QZINT = ImageUtil.image2Pixs(QZIMAGE, QWIDTH, QHEIGHT);

    private int selectX;        // 选取的坐标
    private int selectY;
    private int startX;        // 起始点
    private int startY;
    private int imageWidth;
    /**
     * Filled only on the edge-thinning path, in row-major order; the index is y * imageWidth + x.
     */
    private int pixelValues[];     // 利用Thinner的值

    private Image image;
    /**
     * Created on the first ImageJ image and then reused through setImage for later images.
     */
    private ImagePlus imagePlus;

    // 圈周图片使用边缘细化后沿轮廓查找的方法,其他图片使用ImageJ
    private boolean useOldMethod4Com = false;

    public ColorSelect4Shape() {
    }

    public ColorSelect4Shape(int x, int y, Image image) {
        makesureClickPoint(x, y);
        makesureImage(image);
    }

    /**
     * Must run before getSelectedPath, because the method chosen here decides how the next path is
     * computed. If the edge detector throws, the error is only logged and thinning still runs on
     * whatever getEdgeImage returns.
     */
    public void makesureImage(Image image) {
        check4UseOld(image);
        if (useOldMethod4Com) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            // This field is the row stride for getXYColorValue, and only this branch sets it.
            this.imageWidth = imageWidth;

            // 先Canny, Thinner2
            CannyTest edgeDetector = new CannyTest();
            edgeDetector.setSourceImage(image);
            try {
                edgeDetector.process();
            } catch (Exception e) {
                FRLogger.getLogger().error("Error in Image to Edge");
            }
            // The edge image is turned into pixels, binarised and thinned, then converted back to
            // per-pixel ints that getXYColorValue reads.
            byte[] thinned = ImageUtil.Thinner2(ImageUtil.toBinary(CannyTest.image2pixels(edgeDetector.getEdgeImage()),
                    imageWidth, imageHeight), imageWidth, imageHeight);
            pixelValues = ImageUtil.bin2Rgb(thinned, imageWidth, imageHeight);
        } else {
            if (imagePlus == null) {
                imagePlus = new ImagePlus("In", image);
            } else {
                imagePlus.setImage(image);
            }
        }

        this.image = image;
    }

    /**
     * Pulls the full pixel array of each new image. The old method is used only when
     * ComparatorUtils.equals reports that the array equals the reference array.
     */
    private void check4UseOld(Image image) {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        int[] imageInt = ImageUtil.image2Pixs(image, imageWidth, imageHeight);
        useOldMethod4Com = ComparatorUtils.equals(QZINT, imageInt);
    }

    /**
     * A path whose bounding box exactly matches the image size counts as the whole image. For
     * example, a 200x100 image with outline bounds of 200x100 returns true, which getSelectedPath
     * turns into an empty selection.
     */
    private boolean selectAll(GeneralPath resultPath) {
        // 选择了整个图形
        if (resultPath.getBounds() == null || image == null) {
            return false;
        }
        double pathWidth = resultPath.getBounds().getWidth();
        double pathHeight = resultPath.getBounds().getHeight();
        double imageWidth = image.getWidth(new JPanel());
        double imageHeight = image.getHeight(new JPanel());
        return pathWidth == imageWidth && pathHeight == imageHeight;
    }

    /**
     * The casts truncate toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
     */
    public void makesureClickPoint(double x, double y) {
        selectX = (int) x;
        selectY = (int) y;
    }

    /**
     * Lets a caller skip the costly makesureImage when the same image is already loaded.
     */
    public boolean hasLoadedImage(Image image) {
        return ComparatorUtils.equals(image, this.image);
    }

    public GeneralPath getSelectedPath() {
        if (useOldMethod4Com) {
            return getOldPath();
        } else {
            GeneralPath resultPath = new GeneralPath();
            if (imagePlus != null) {
                Wand wand = new Wand(imagePlus.getProcessor());
                // A tolerance of 0 follows only pixels with exactly the clicked value, using
                // four-connectivity. The result fills wand.xpoints and wand.ypoints with npoints
                // vertices.
                wand.autoOutline(selectX, selectY, 0.0, Wand.FOUR_CONNECTED);
                for (int i = 0; i < wand.npoints; i++) {
                    if (i == 0) {
                        resultPath.moveTo(wand.xpoints[i], wand.ypoints[i]);
                    } else {
                        resultPath.lineTo(wand.xpoints[i], wand.ypoints[i]);
                    }
                }
                if (wand.npoints > 0) {
                    resultPath.closePath();
                }
            }
            // The outline becomes an empty path when it does not contain the click or when it
            // spans the whole image.
            return (resultPath.contains(selectX, selectY) && !selectAll(resultPath)) ? resultPath : new GeneralPath();
        }
    }

    /**
     * Picks the first pixel to the left of the click whose value differs, then repeatedly steps to
     * a nearby pixel of that same value through getAllLinePoint until the trace closes or hits the
     * cap. Narrow regions, and traces that do not contain the click, go to the scan-line fallback
     * instead.
     */
    private GeneralPath getOldPath() {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        int startSelectValue = getXYColorValue(selectX, selectY);

        // 选择点在线上或在底图外时不选
        if (!check4SelectInLine() || outOfMap()) {
            return new GeneralPath();
        }

        startX = selectX;
        startY = selectY;

        int lineValue = 0;

        // The loop stops at i = 1, so column 0 is never read. If no different value is found,
        // startX stays at selectX and lineValue stays 0.
        for (int i = selectX; i > 0; i--) {
            int value = getXYColorValue(i, selectY);
            if (value != startSelectValue) {
                lineValue = value;
                startX = i;
                break;
            }
        }

        // checkIn5 is true when the click's region is too narrow to trace around, so the scan-line
        // fallback is used.
        if (checkIn5(selectX, selectY, startSelectValue)) {
            return dealNotSelectPath(lineValue);
        }

        int lastX = startX;
        int lastY = startY;

        path.moveTo(startX, startY);

        int just4Safe = 0;
        // pointsList holds the ordered trace, and getAllLinePoint appends to it. exceptList
        // collects dead-end points that must not be revisited.
        LinkedList pointsList = new LinkedList();
        List exceptList = new ArrayList();

        int lastDir = ERROR_DIR;
        pointsList.add(new Point2D.Double(lastX, lastY));

        while (just4Safe < SAFE_NUMBER) {

            just4Safe++;

            // 第一个代表方向，第二隔整数代表x，第三个整数代表y
            int[] result = getAllLinePoint(new Point2D.Double(lastX, lastY), lineValue, lastDir, pointsList, exceptList);

            // A null result means the trace closed at the start, backtracked below two points, or
            // exceeded a cap.
            if (result == null) {
                break;
            } else {
                lastDir = result[0];
                lastX = result[1];
                lastY = result[2];
            }
        }

        // 上面是找对应点
        for (int i = 0; i < pointsList.size(); i++) {
            Point2D point = (Point2D) pointsList.get(i);
            path.lineTo((float) point.getX(), (float) point.getY());
        }

        if (!path.contains(new Point(selectX, selectY))) {
            return dealNotSelectPath(lineValue);
        }

        return path;
    }

    /**
     * In each axis direction, counts up to six pixels from the click, the click included, that
     * share its value. The result is true only when all four counts stay below 6. The region along
     * the click's row and column is then at most 9 pixels across: 5 + 5 - 1 per axis.
     */
    private boolean checkIn5(int selectX, int selectY, int startSelectValue) {
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        int topValue;
        int leftValue;
        int rightValue;
        int bottomValue;

        for (int count = 0; count < JION_SIZE; count++) {
            rightValue = getXYColorValue(selectX + count, selectY);
            if (rightValue != startSelectValue) {
                break;
            } else {
                right++;
            }
        }

        for (int count = 0; count < JION_SIZE; count++) {
            leftValue = getXYColorValue(selectX - count, selectY);
            if (leftValue != startSelectValue) {
                break;
            } else {
                left++;
            }
        }
        for (int count = 0; count < JION_SIZE; count++) {
            bottomValue = getXYColorValue(selectX, selectY + count);
            if (bottomValue != startSelectValue) {
                break;
            } else {
                bottom++;
            }
        }
        for (int count = 0; count < JION_SIZE; count++) {
            topValue = getXYColorValue(selectX, selectY - count);
            if (topValue != startSelectValue) {
                break;
            } else {
                top++;
            }
        }
        return !(bottom >= JION_SIZE || top >= JION_SIZE || left >= JION_SIZE || right >= JION_SIZE);
    }

    /**
     * Any exception from the scan is logged, and an empty path is returned.
     */
    private GeneralPath dealNotSelectPath(int lineValue) {
        GeneralPath returnPath = new GeneralPath();
        try {
            returnPath = getScanPath(lineValue);
        } catch (Exception e) {
            FRLogger.getLogger().error("Error In Select Shape");
        }
        return returnPath;
    }

    /**
     * Counts pixels equal to the click's value in the 10x10 window from selectX-5 to selectX+4,
     * and the same span for y. The count starts at 1. For example, 50 matches in the window give a
     * count of 51, which passes the test.
     */
    private boolean check4SelectInLine() {
        int count = 1;
        int startSelectValue = getXYColorValue(selectX, selectY);
        int value;
        for (int x = selectX - FIVE_MOVE; x < selectX + FIVE_MOVE; x++) {
            for (int y = selectY - FIVE_MOVE; y < selectY + FIVE_MOVE; y++) {
                value = getXYColorValue(x, y);
                if (value == startSelectValue) {
                    count++;
                }
            }
        }
        return count > LINE_POINT_NUM;
    }

    /**
     * Walks from the click in each axis direction. If the click's value runs unbroken to column 1,
     * the last column, row 1 or the last row, the method returns true.
     */
    private boolean outOfMap() {
        boolean outMap = false;

        int startSelectValue = getXYColorValue(selectX, selectY);

        int value;
        for (int i = selectX - 1; i > 0; i--) {
            value = getXYColorValue(i, selectY);
            if (value != startSelectValue) {
                break;
            } else if (i == 1) {
                return true;
            }
        }
        for (int i = selectX + 1; i < imageWidth; i++) {
            value = getXYColorValue(i, selectY);
            if (value != startSelectValue) {
                break;
            } else if (i == imageWidth - 1) {
                return true;
            }
        }

        for (int i = selectY - 1; i > 0; i--) {
            value = getXYColorValue(selectX, i);
            if (value != startSelectValue) {
                break;
            } else if (i == 1) {
                return true;
            }
        }
        // The width comes from the imageWidth field, but the height is read from the image itself.
        int height = image.getHeight(null);
        for (int i = selectY + 1; i < height; i++) {
            value = getXYColorValue(selectX, i);
            if (value != startSelectValue) {
                break;
            } else if (i == height - 1) {
                return true;
            }
        }
        return outMap;
    }

    /**
     * Once there are more than six points, tests whether the step from the last point to the
     * candidate crosses any of the five latest trace segments. The segment ending at the last
     * point shares an endpoint, so it never counts. A crossing returns false, and the candidate is
     * skipped.
     */
    private boolean isNotJoinOldPath(LinkedList selectedPoints, Point2D newPoint) {
        int pointSize = selectedPoints.size();
        if (pointSize > JION_SIZE) {
            // 判断新的路径和最后几个点看是否连接
            Point2D oldPoint = (Point2D) selectedPoints.getLast();
            Point2D last;
            Point2D second;
            for (int i = 1; i < JION_SIZE; i++) {
                last = (Point2D) selectedPoints.get(pointSize - i);
                second = (Point2D) selectedPoints.get(pointSize - i - 1);
                if (isJoin(last, second, oldPoint, newPoint)) {
                    return false;
                }
            }
        }
        return true;
    }

    // p1,p2代表边界的编号，p3, p4代表要判断是否符合的线编号
    private boolean isJoin(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        Point2D v1 = new Point2D.Double(p1.getX() - p3.getX(), p1.getY() - p3.getY());
        Point2D v2 = new Point2D.Double(p2.getX() - p3.getX(), p2.getY() - p3.getY());
        Point2D v3 = new Point2D.Double(p4.getX() - p3.getX(), p4.getY() - p3.getY());
        double first = crossMul(v1, v3) * crossMul(v2, v3);
        Point2D v11 = new Point2D.Double(p3.getX() - p1.getX(), p3.getY() - p1.getY());
        Point2D v22 = new Point2D.Double(p4.getX() - p1.getX(), p4.getY() - p1.getY());
        Point2D v33 = new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
        double second = crossMul(v11, v33) * crossMul(v22, v33);
        return first < 0 && second < 0;
    }

    /**
     * The z part of the 2D cross product; its sign tells which side of v2 the vector v1 lies on.
     */
    private double crossMul(Point2D v1, Point2D v2) {
        return v1.getX() * v2.getY() - v1.getY() * v2.getX();
    }

    /**
     * Gathers pixels with lineValue in the 5x5 block around p, skipping the centre. It drops
     * pixels already traced, already gathered, marked as dead ends, or whose step would cross the
     * recent trace. It picks one, appends it to selectedPoints and returns {direction, x, y}. It
     * returns null after more than 100 points when the start pixel is among the neighbours.
     */
    private int[] getAllLinePoint(Point2D p, int lineValue, int lastDir, LinkedList selectedPoints, List exceptList) {
        List list = new ArrayList();

        int x = (int) p.getX();
        int y = (int) p.getY();
        int currentLineValue;
        Point2D linePoint;
        int tmpX;
        int tmpY;

        for (int i = 0; i < TWO_DIR + 3; i++) {
            for (int j = 0; j < TWO_DIR + 3; j++) {
                if (i == TWO_DIR && j == TWO_DIR) {
                    continue;
                }
                tmpX = x + i - TWO_DIR;
                tmpY = y + j - TWO_DIR;
                currentLineValue = getXYColorValue(tmpX, tmpY);
                if (currentLineValue == lineValue) {
                    linePoint = new Point2D.Double(tmpX, tmpY);
                    // 已走过足够多的点后回到起点,轮廓闭合
                    if (selectedPoints.size() > SELECT_POINT_SIZE && ComparatorUtils.equals(new Point2D.Double(startX, startY), linePoint)) {
                        return null;
                    }

                    // 有一个点和其他点的连线穿过这个边点的线，则omit
                    if (selectedPoints.contains(linePoint) || list.contains(linePoint) || exceptList.contains(linePoint) || !isNotJoinOldPath(selectedPoints, linePoint)) {
                        continue;
                    }

                    list.add(linePoint);
                }
            }
        }

        if (list.isEmpty()) {
            return whenListEmpty(p, lineValue, lastDir, selectedPoints, exceptList);
        }

        // The reverse of the last direction is the reference for choosing the turn. For example, a
        // last direction of 3 gives 11, and 12 gives 4.
        int reverseLastDir = ((lastDir == ERROR_DIR) ? ERROR_DIR : (lastDir + 8) % 16);
        int tmpDir;
        int deltaDir;
        Point2D point;
        int findIndex = 0;
        int smallDeltaDir = 16;
        for (int k = 0; k < list.size(); k++) {
            point = (Point2D) list.get(k);
            tmpDir = getDirection(p, point);
            // On the first step there is no previous direction, so the first candidate sets the
            // reference. A direction of 1 to 7 is kept as it is; any other value is reversed, so
            // 12 gives 4 and 0 gives 8.
            if (reverseLastDir == ERROR_DIR) {
                if ((tmpDir > 0) && (tmpDir < 8)) {
                    reverseLastDir = tmpDir;
                } else {
                    reverseLastDir = (tmpDir + 8) % 16;
                }
            }
            deltaDir = nextToDir(tmpDir, reverseLastDir);
            // With a reference of 8, a candidate in direction 7 gives a delta of 1 and is
            // rejected. One in direction 4 gives 4, and one in direction 8 gives 16. The smallest
            // delta above 2 wins, and ties keep the earlier candidate.
            if (deltaDir < smallDeltaDir && deltaDir > TWO_DIR) {
                smallDeltaDir = deltaDir;
                findIndex = k;
            }
        }

        // When a candidate was accepted, this equals that candidate's own direction. When none
        // passed, the first candidate is taken and nextDir is the reference itself.
        int nextDir = (DIR_NUM + reverseLastDir - smallDeltaDir) % 16;

        Point2D p1 = (Point2D) list.get(findIndex);
        selectedPoints.add(p1);
        return new int[]{nextDir, (int) p1.getX(), (int) p1.getY()};
    }

    /**
     * Backtracks when no neighbour qualifies. The current point is marked as a dead end and
     * removed, and the search recurses from the new last point, using the direction of its last
     * segment. It stops if the last point is within squared distance 5 of the start: (startX+2,
     * startY) gives 4 and stops, while (startX+2, startY+1) gives 5 and continues.
     */
    private int[] whenListEmpty(Point2D p, int lineValue, int lastDir, LinkedList selectedPoints, List exceptList) {
        if (selectedPoints.size() > SAFE_NUMBER) {
            return null;
        }
        Point2D lastPoint = (Point2D) selectedPoints.getLast();
        // 最后一个点接近开始点就是已经到头了
        if (Point2D.distanceSq(startX, startY, lastPoint.getX(), lastPoint.getY()) < FIVE_MOVE) {
            return null;
        }

        exceptList.add(p);
        selectedPoints.remove(p);
        if (selectedPoints.size() < 2) {
            return null;
        }

        Point2D p1 = ((Point2D) selectedPoints.get(selectedPoints.size() - 1));
        Point2D p2 = ((Point2D) selectedPoints.get(selectedPoints.size() - 2));
        lastDir = getDirection(p2, p1);
        return getAllLinePoint(p1, lineValue, lastDir, selectedPoints, exceptList);
    }

    /**
     * Returns how many steps down from reverseLastDir, wrapping at 16, it takes to reach tmpDir.
     * Examples: reference 8 with target 4 gives 4, and reference 2 with target 14 gives 4. A
     * target equal to the reference, or ERROR_DIR, gives 16.
     */
    private int nextToDir(int tmpDir, int reverseLastDir) {
        int i;
        for (i = 1; i < DIR_NUM; i++) {
            if ((DIR_NUM + reverseLastDir - i) % 16 == tmpDir) {
                break;
            }
        }
        return i;
    }

    /**
     * Classifies only exact ratios: an axis, or a slope of ±1/2, ±1 or ±2. Every non-zero offset
     * in the 5x5 block used by getAllLinePoint matches one case. A zero offset, or a wider one
     * such as (3,1), gives ERROR_DIR.
     */
    private int getDirection(Point2D from, Point2D to) {
        double deltaX = to.getX() - from.getX();
        double deltaY = to.getY() - from.getY();

        if (deltaX > 0 && deltaY == 0) {
            return DIR_0;

        } else if (deltaX > 0 && deltaY > 0 && (deltaY / deltaX == OFF_DIR)) {
            return DIR_15;

        } else if (deltaX > 0 && deltaY > 0 && (deltaX == deltaY)) {
            return DIR_14;

        } else if (deltaX > 0 && deltaY > 0 && (deltaY / deltaX == TWO_DIR)) {
            return DIR_13;

        } else if (deltaX == 0 && deltaY > 0) {
            return DIR_12;

        } else if (deltaX < 0 && deltaY > 0 && (deltaY / deltaX == -TWO_DIR)) {
            return DIR_11;

        } else if (deltaX < 0 && deltaY > 0 && (deltaY == -deltaX)) {
            return DIR_10;

        } else if (deltaX < 0 && deltaY > 0 && (deltaY / deltaX == -OFF_DIR)) {
            return DIR_9;

        } else if (deltaX < 0 && deltaY == 0) {
            return DIR_8;

        } else if (deltaX < 0 && deltaY < 0 && (deltaY / deltaX == OFF_DIR)) {
            return DIR_7;

        } else if (deltaX < 0 && deltaY < 0 && (deltaY == deltaX)) {
            return DIR_6;

        } else if (deltaX < 0 && deltaY < 0 && (deltaY / deltaX == TWO_DIR)) {
            return DIR_5;

        } else if (deltaX == 0 && deltaY < 0) {
            return DIR_4;

        } else if (deltaX > 0 && deltaY < 0 && (deltaY / deltaX == -TWO_DIR)) {
            return DIR_3;

        } else if (deltaX > 0 && deltaY < 0 && (deltaY == -deltaX)) {
            return DIR_2;

        } else if (deltaX > 0 && deltaY < 0 && (deltaY / deltaX == -OFF_DIR)) {
            return DIR_1;

        } else {
            // 现在上面的所有判断条件是合理的，但是有可能无法包含所有情况，不包含的时候是错误的。
            return ERROR_DIR;
        }
    }

    /**
     * Reads pixelValues at the row-major index y * imageWidth + x.
     */
    private int getXYColorValue(int x, int y) {

        if (x < 0 || y < 0) {
            return NO_VALUE;
        } else if (y * imageWidth + x < pixelValues.length) {
            return pixelValues[y * imageWidth + x];
        }

        return NO_VALUE;
    }

    /**
     * 扫描线的方式获得Path.
     */
    private GeneralPath getScanPath(int lineValue) {

        ArrayList points = new ArrayList();

        int currentX = selectX;
        int currentY = selectY;

        // 往左扫描
        int leftX = getLeftLineXInSameY(currentX, currentY, lineValue);
        // 往右扫描
        int rightX = getRightLineXInSameY(currentX, currentY, lineValue);

        // 处理低波峰
        dealPointInLowWave(leftX, rightX, currentY, points, lineValue);
        // This call starts at the right edge, so startX is at or past centerX and it sweeps
        // upward. Its points follow those of the first half.
        dealPointInLowWave(rightX, leftX, currentY, points, lineValue);

        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        Point2D point;
        int size = points.size();
        for (int i = 0; i < size; i++) {
            point = (Point2D) points.get(i);
            if (i == 0) {
                path.moveTo((float) point.getX(), (float) point.getY());
            } else {
                path.lineTo((float) point.getX(), (float) point.getY());
            }
        }
        path.closePath();

        return path;
    }

    /**
     * 处理波谷
     */
    private void dealPointInLowWave(int startX, int endX, int waveY, List points, int lineValue) {
        if (points.size() > SAFE_POINT) {
            // 点数过多时停止扫描
            return;
        }

        // The integer midpoint is the same in both calls: 10 and 30 give 20, and 30 and 10 give
        // 20. Every row is scanned outward from this column.
        int centerX = (startX + endX) / 2;

        int lastX = startX;

        points.add(new Point2D.Double(startX, waveY));

        if (startX < centerX) {
            dealLowScan(waveY, centerX, lastX, points, lineValue, OFFSET);
        } else {
            dealHighScan(waveY, centerX, lastX, points, lineValue, OFFSET);
        }
    }

    /**
     * 竖直方向向下的扫描方式。
     */
    private void dealLowScan(int waveY, int centerX, int lastX, List points, int lineValue, int offset) {
        // 竖直方向向下扫描
        int scanEndY = getScanBottomEndY(centerX, waveY, lineValue);

        int scanY;
        int leftX;

        //往左扫描
        for (scanY = waveY; scanY <= scanEndY; scanY++) {

            leftX = getLeftLineXInSameY(centerX, scanY, lineValue);
            // A row's edge is kept only if it moved less than offset from the last kept edge,
            // which filters out jumps. With offset 10, a last edge of 12 keeps 15 and skips 25.
            if (Math.abs(lastX - leftX) < offset) {

                lastX = leftX;

                // Going one pixel further out than the line pixel keeps the line inside the path.
                points.add(new Point2D.Double(leftX - 1, scanY));
            }

        }

        int rightX;
        //往右扫描
        for (scanY = scanEndY; scanY >= waveY; scanY--) {

            rightX = getRightLineXInSameY(centerX, scanY, lineValue);

            // The bottom row is always accepted, so the return sweep starts from a known right
            // edge even after the left sweep skipped rows.
            if (Math.abs(lastX - rightX) < offset || scanY == scanEndY) {

                lastX = rightX;

                points.add(new Point2D.Double(rightX + 1, scanY));
            }

        }
    }

    /**
     * 竖直方向向上的扫描方式。
     */
    private void dealHighScan(int waveY, int centerX, int lastX, List points, int lineValue, int offset) {
        // 竖直方向向上扫描
        int scanEndY = getScanTopEndY(centerX, waveY, lineValue);

        int scanY;
        int rightX;
        //往右扫描
        for (scanY = waveY; scanY >= scanEndY; scanY--) {

            rightX = getRightLineXInSameY(centerX, scanY, lineValue);

            if (Math.abs(lastX - rightX) < offset) {
                lastX = rightX;

                points.add(new Point2D.Double(rightX + 1, scanY));
            }

        }

        int leftX;
        //往左扫描
        for (scanY = scanEndY; scanY <= waveY; scanY++) {

            leftX = getLeftLineXInSameY(centerX, scanY, lineValue);
            if (Math.abs(lastX - leftX) < offset || scanY == scanEndY) {
                lastX = leftX;

                points.add(new Point2D.Double(leftX - 1, scanY));
            }

        }
    }

    /**
     * 获得竖直向下扫描的结束点的y坐标值。
     */
    private int getScanBottomEndY(int centerX, int waveY, int lineValue) {
        // Returns the first row from waveY downward where centerX holds lineValue. If waveY is 0
        // or less, the loop does not run and waveY is returned unchanged.
        for (int i = waveY; i > 0; i++) {
            int value = getXYColorValue(centerX, i);
            if (value == lineValue) {
                waveY = i;
                break;
            }
        }
        return waveY;
    }

    /**
     * 获得竖直向上扫描的结束点的y坐标值。
     */
    private int getScanTopEndY(int centerX, int waveY, int lineValue) {
        // Searches upward and stops before row 0. With no match it returns waveY, so the upward
        // sweep covers only the starting row.
        for (int i = waveY; i > 0; i--) {
            int value = getXYColorValue(centerX, i);
            if (value == lineValue) {
                waveY = i;
                break;
            }
        }
        return waveY;
    }

    /**
     * 获得同一水平下面左边扫描线的坐标值。
     */
    private int getLeftLineXInSameY(int scanFromX, int currentY, int lineValue) {
        // Returns the nearest x at or left of scanFromX, down to 1, that holds lineValue. With no
        // match it returns scanFromX itself, and callers treat that as the edge.
        int leftX = scanFromX;
        int value;
        for (int i = scanFromX; i > 0; i--) {
            value = getXYColorValue(i, currentY);
            if (value == lineValue) {
                leftX = i;
                break;
            }
        }
        return leftX;
    }

    /**
     * 获得同一水平下面右边扫描线的坐标值。
     */
    private int getRightLineXInSameY(int currentX, int currentY, int lineValue) {
        // Returns the nearest x at or right of currentX that holds lineValue. If currentX is 0 or
        // less, the loop does not run and currentX is returned.
        int rightX = currentX;
        int value;
        for (int i = currentX; i > 0; i++) {
            value = getXYColorValue(i, currentY);
            if (value == lineValue) {
                rightX = i;
                break;
            }
        }
        return rightX;
    }

}
