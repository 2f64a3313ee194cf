/*
 * Tree node that ties a template cell to its left and up parent nodes and a list of child nodes,
 * with a bounding rectangle computed lazily.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * <p>家庭成员:形成树型结构,用于分析</p>
 * 
 */
public class FamilyMember{
    public TemplateCellElement current;
    public FamilyMember leftParent;
    public FamilyMember upParent;

    public List sons;

    private Rect rect;
    protected FamilyMember(TemplateCellElement current, FamilyMember left, FamilyMember up){
        this.current = current;
        this.leftParent = left;
        this.upParent = up;
    }

    public Rect getRect(){
        // Cached after the first call, so sons added later don't widen the rectangle.
        if(rect != null) return rect;

        // Inclusive bounds of the cell's span: column 2, row 3 with 2 columns and 1 row gives 2,3
        // to 3,3. Each child's rectangle, computed recursively, is then unioned in.
        rect = new Rect(current.getColumn(), current.getRow(),
        		current.getColumn() + current.getColumnSpan() - 1, 
        		current.getRow() + current.getRowSpan() - 1);

        FamilyMember fm;

        int len = sons == null ? 0 : sons.size();
        for(int i=0; i<len; i++){
            fm = (FamilyMember)sons.get(i);
            rect.union(fm.getRect());
        }

        return rect;
    }

    /**
     * Overrides @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{self:").append(current);

        if(leftParent != null){
            sb.append(", left:").append(leftParent.current);
        }
        if(upParent != null){
            sb.append(", up:").append(upParent.current);
        }
        sb.append("}");
        return sb.toString();
    }

}
