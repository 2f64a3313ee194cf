/*
 * Geometry helpers for poly sheets that compare block rectangles and move result blocks after
 * calculation. relayout pairs each result block with its template block by name. Where two blocks
 * share a horizontal or vertical band, it pushes the other block right or down so their gap is not
 * smaller than it was in the template. Gaps come from afterRight and afterBottom, band tests from
 * isAllOnLeft and isAllOnTop with a DELTA tolerance, and shifts are made in place through addX and
 * addY.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

public class PolyCoreUtils {
	/**
	 * Horizontal gap between the two blocks: zero when their x values are equal, otherwise the far
	 * block's left edge minus the near block's right edge, negative when they overlap. Example:
	 * compare x = 100, target x = 20 and width 50 gives 100 - (20 + 50) = 30.
	 */
	public static UNIT afterRight(Block compare,Block compareTarget){
	    if(ComparatorUtils.equals(compare.getBounds().x, compareTarget.getBounds().x)){
		    return UNIT.ZERO;
	    }else if(compare.getBounds().x.subtract(compareTarget.getBounds().x).more_than_zero()){
		    return FU.getInstance(compare.getBounds().x.toFU() - (compareTarget.getBounds().x.toFU() + compareTarget.getBounds().width.toFU()));
	    }
	    return  FU.getInstance(compareTarget.getBounds().x.toFU() - (compare.getBounds().x.toFU() + compare.getBounds().width.toFU()));
    }

	/**
	 * Vertical twin of afterRight, using y and height: equal y gives zero, and an overlap gives a
	 * negative gap.
	 */
	public static UNIT afterBottom(Block compare,Block compareTarget){
	    if(ComparatorUtils.equals(compare.getBounds().y, compareTarget.getBounds().y)){
		    return UNIT.ZERO;
	    }else if(compare.getBounds().y.subtract(compareTarget.getBounds().y).more_than_zero()){
		    return FU.getInstance(compare.getBounds().y.toFU() - (compareTarget.getBounds().y.toFU() + compareTarget.getBounds().height.toFU()));
	    }
	    return FU.getInstance(compareTarget.getBounds().y.toFU() - (compare.getBounds().y.toFU() + compare.getBounds().height.toFU()));
	}

	/**
	 * True when compare's right edge is at most DELTA past target's left edge, so blocks that just
	 * touch or barely overlap still count as fully left.
	 */
	public static boolean isAllOnLeft(Block compare,Block compareTarget){
		UNIT cx = compare.getBounds().x; UNIT cw = compare.getBounds().width; UNIT tx = compareTarget.getBounds().x;
		return cx.add(cw).subtract(tx).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
	}
	
	public static boolean isAllOnTop(Block compare,Block compareTarget){
		UNIT cy = compare.getBounds().y; UNIT ch = compare.getBounds().height; UNIT ty = compareTarget.getBounds().y;
		return cy.add(ch).subtract(ty).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
	}

	/**
	 * The four add helpers change the given rectangle in place, adding delta to one field through
	 * long arithmetic; a negative delta shrinks or moves it back.
	 */
	public static void addX(UnitRectangle rectangle, UNIT delta) {
		rectangle.x = FU.getInstance(rectangle.x.toFU() + delta.toFU());
	}

	public static void addY(UnitRectangle rectangle, UNIT delta) {
		rectangle.y = FU.getInstance(rectangle.y.toFU() + delta.toFU());
	}

	public static void addW(UnitRectangle rectangle, UNIT delta) {
		rectangle.width = FU.getInstance(rectangle.width.toFU() + delta.toFU());
	}

	public static void addH(UnitRectangle rectangle , UNIT delta) {
		rectangle.height = FU.getInstance(rectangle.height.toFU() + delta.toFU());
	}

	// 用unit 除法的土办法, 循环累加..
	private static int num(UNIT x, UNIT y) {
		UNIT r = x.subtract(y);

		int num = 1;
		while (r.more_than_zero()) {
			r = r.subtract(y);
			num++;
		}
		return num;
	}

	/**
	 * Default block size at the origin: three default column widths wide and six default row
	 * heights tall.
	 */
	public static UnitRectangle getDefaultBlockBounds(){
		UNIT UW = UNIT.ZERO,UH=UNIT.ZERO;
		for(int i=0;i< 3;i++){
			UW = UW.add(UNITConstants.DEFAULT_COL_WIDTH);
		}
		for(int j=0;j<6;j++){
			UH = UH.add(UNITConstants.DEFAULT_ROW_HEIGHT);
		}
		return new  UnitRectangle(UNIT.ZERO,UNIT.ZERO,UW,UH);
		
	}
	
	/*
	 * 看是否存在可以合并的块
	 */
	@SuppressWarnings("unused")
	private static boolean isHasCombinBlock(){
		return false;
	}
	
	@SuppressWarnings("unused")
	private static Block creatNewBlock(Block[] CombinBlock){
		UNIT x = CombinBlock[0].getBounds().x; UNIT y = CombinBlock[0].getBounds().y;
		UNIT width = CombinBlock[0].getBounds().width; UNIT height = CombinBlock[0].getBounds().height;
		int num_maxX = 0; int num_maxY = 0; 
		
		for (int i = 1; i<CombinBlock.length; i++){
			if (CombinBlock[i].getBounds().x.subtract(CombinBlock[num_maxX].getBounds().x).more_than_zero()){
				num_maxX = i;
			}
			if (CombinBlock[i].getBounds().y.subtract(CombinBlock[num_maxY].getBounds().y).more_than_zero()){
				num_maxY = i;
			}
			x = UNIT.min(x, CombinBlock[i].getBounds().x);
			y = UNIT.min(y, CombinBlock[i].getBounds().y);
		}
		
		width = CombinBlock[num_maxX].getBounds().x.subtract(x).add(CombinBlock[num_maxX].getBounds().width);
		height = CombinBlock[num_maxY].getBounds().y.subtract(y).add(CombinBlock[num_maxY].getBounds().height);
		UnitRectangle bounds = new UnitRectangle(x, y, width, height);
		Block newCombinBlock = null;
		
		newCombinBlock.setBounds(bounds);
		
		return newCombinBlock;
	}
	
	@SuppressWarnings("unused")
	private static ResultBlock creatNewResultBlock(Block[] CombinBlock){
		
		return null;
	}

	/*
	 * 不允许重叠
	 */
	public static void relayout(AbstractPolyReport rPoly, PolyWorkSheet tplReport) {
		// Each ordered pair of distinct result blocks is visited, so every block is checked
		// against every other block as the reference. Template blocks are looked up by block name,
		// so result and template blocks must have matching names.
		int c = rPoly.getBlockCount();

		for (int i = 0; i < c; i++) {
			ResultBlock currentPageBlock = (ResultBlock) rPoly.getBlock(i);
			Block currentBlock = tplReport.getBlockByName(currentPageBlock.getBlockName());

			for (int ii = 0; ii < c; ii++) {
				ResultBlock targetPageBlock = (ResultBlock) rPoly.getBlock(ii);
				Block targetBlock = tplReport.getBlockByName(targetPageBlock.getBlockName());

				if(currentPageBlock == targetPageBlock){
					continue;
				}

				// !step 1. x...
				if(!isFreezeWidth(currentPageBlock)	&& (!isAllOnLeft(targetBlock,currentBlock))&& (!isAllOnTop(currentBlock,targetBlock)) && (!isAllOnTop(targetBlock, currentBlock))){
					UNIT startRightDistance = afterRight(targetBlock,currentBlock);
					UNIT resultRightDistance = afterRight(targetPageBlock,currentPageBlock);

					// 只需判断初始参考块与其他块之间的距离即可,而无需跟变化后的参考块比较.
					modifyX(targetPageBlock, resultRightDistance, startRightDistance);
				}
				
				// !step 2. y...
				if(!isFreezeHeight(currentPageBlock) && (!isAllOnTop(targetBlock,currentBlock)) && (!isAllOnLeft(targetBlock, currentBlock)) && (!isAllOnLeft(currentBlock, targetBlock))){
					UNIT startBottomDistance = afterBottom(targetBlock,currentBlock);
					UNIT resultBottomDistance = afterBottom(targetPageBlock,currentPageBlock);
					modifyY(targetPageBlock, resultBottomDistance, startBottomDistance);
				}
			}
		}
	}

	private static void modifyX(ResultBlock targetBlock,UNIT resultRightDistance, UNIT startRightDistance) {// 调整targetBlock的位置
		// Moves the target only if the template gap is not an overlap beyond DELTA and the result
		// gap shrank. Example: template gap 30 and result gap 10, after the reference grew by 20,
		// moves the target right by 20. A result gap of 40 moves nothing, so blocks are never
		// pulled left.
		if (startRightDistance.add(UNITConstants.DELTA).more_than_or_equal_zero() && startRightDistance.toFU() >= resultRightDistance.toFU()) {
			// 如果不重叠,那么就不需要调整.这个判定防止调整成负的.
			addX(targetBlock.getBounds(), FU.getInstance(startRightDistance.toFU() - resultRightDistance.toFU()));
		}
	}

	private static void modifyY(ResultBlock targetBlock,UNIT resultBottomDistance, UNIT startBottomDistance) {// 调整targetBlock的位置
		// Same rule as modifyX on the vertical axis, so a block is only ever pushed down.
		if (startBottomDistance.add(UNITConstants.DELTA).more_than_or_equal_zero() && startBottomDistance.toFU() >= resultBottomDistance.toFU()) {
			// 如果不重叠,那么就不需要调整.这个判定防止调整成负的.
			addY(targetBlock.getBounds(), FU.getInstance(startBottomDistance.toFU() - resultBottomDistance.toFU()));
		}
	}

	/**
	 * A block without attributes counts as not frozen.
	 */
	public static boolean isFreezeWidth(Block pb) {
		PolyBlockAttr attr = pb.getBlockAttr();
		return attr != null && attr.isFreezeWidth();
	}
	public static boolean isFreezeHeight(Block pb){
		PolyBlockAttr attr = pb.getBlockAttr();

		return (attr != null && attr.isFreezeHeight());
	}

}
