/*
 * Resolves formula variables against the SE it wraps. Each supported reference type goes to the
 * matching resolver on SE, and plain names shaped like $A1 are read as cell values.
 */
package com.fr.report.core.cal;

import com.fr.data.SimpleDSColumn;
import com.fr.general.VT4FR;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

public class LNS extends AbstractNameSpace {
	private SE se;
	public LNS(SE se) {
		this.se = se;
	}
	
	public Object getRelateCellElements(com.fr.stable.ColumnRow columnrow, com.fr.stable.script.CalculatorProvider calculator) {
        Object res = null;
        // No boxes gives null, one box is returned on its own, and several are returned as the
        // array.
        BoxCE[] boxes = se.resolveColumnRowByDefaultLocation(columnrow);

        if (ArrayUtils.isEmpty(boxes)) {
            return null;
        }

        if (boxes.length == 1) {
            res = boxes[0];
            return res;
        } else {
            return boxes;
        }
    }

	public Object getVariable(Object var, CalculatorProvider calculator) {
		Object result = null;
		// The instanceof checks run in this order and the first match wins. SimpleDSColumn is
		// resolved only while VT4FR.SOURCE_RELATION.support() is true, and sheet and block
		// literals each use the matching executer of SE.
		if (var instanceof ColumnRowRange) {
			result = se.resolveColumnRowRange((ColumnRowRange) var);
		} else if (var instanceof DatasetFunctionCall) {
			result = se.new SEDataSetFunction().resolveDatasetFunction((DatasetFunctionCall) var);
		} else if (var instanceof CRAddress) {
			result = se.resolveCRAddress((CRAddress) var);
		} else if (var instanceof ColumnRow) {
			result = se.resolveColumnRowByDefaultLocation((ColumnRow) var);
		} else if (VT4FR.SOURCE_RELATION.support() && var instanceof SimpleDSColumn) {
			result = se.resolveAnDSColumn(((SimpleDSColumn) var).getDsName(), ((SimpleDSColumn) var).getColumn());
		} else if (var instanceof SheetIntervalLiteral) {
			SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
			Atom atom = literal.getSheetAtom();
			String targetName = literal.getSheetName();
			result = se.resolveIntervalLiteral(se.getSsExecuter(), atom, targetName);
		} else if (var instanceof BlockIntervalLiteral) {
			BlockIntervalLiteral literal = (BlockIntervalLiteral) var;
			Atom atom = literal.getBlockAtom();
			String targetName = literal.getBlockName();
			result = se.resolveIntervalLiteral(se.getBsExecuter(), atom, targetName);			
		}
		// A null from any resolver falls through to the name lookup, which handles only String
		// variables.
		if(result!=null)
			return result;

		String name = var instanceof String ? (String) var : null;

		return resolveName(name, calculator);
	}

	private Object resolveName(String varName, CalculatorProvider calculator) {
		if (varName == null) {
			return null;
		}

		// Matches $, then letters or underscores, then digits, such as $B12; $12 does not match.
		// The text after $ is parsed as a ColumnRow, and a null cell value gives null.
		if (varName.matches("\\$[\\w&&\\D]+\\d+")) {
			Object obj = se.resolveCRValue(ColumnRow.valueOf(varName.substring(1)), calculator);

			if (obj != null) {
				return obj;
			}
		}

		return null;
	}



}
