/*
 * Registers the workflow formula functions with the shared FunctionManager and evaluates user
 * formulas for a process. exeFormulaUsers first registers the functions. It then copies every
 * process variable into a fresh Calculator so the formula can refer to them by name, and it maps
 * the result to an array of user IDs.
 */
package com.fr.process.pdl.user;

import com.fr.file.FunctionDef;
import com.fr.file.FunctionManager;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.Iterator;
import java.util.Set;

//注册工作流函数
public class FormulaUtils {

	public static ProcessFunction[] FORMULAS = new ProcessFunction[] { new GETDEPART(),

			new GETUSERBYPD(), new GETUSERBYNAME()

	};

	/**
	 * Adds only those FORMULAS entries whose name is not yet defined, so calling this before every
	 * evaluation does not register any function twice.
	 */
	public static void embFormula() {
		FunctionManager fm = FunctionManager.getInstance();
		for (int i = 0, len = FORMULAS.length; i < len; i++) {
			ProcessFunction pf = FORMULAS[i];
			if (!hasProcessFunction(fm, pf.getName())) {
				fm.addFunctionDef(new FunctionDef(pf.getName(), pf.getClass().getName()));
			}
		}
	}

	/**
	 * Linear scan over all definitions, matching the name exactly and with case.
	 */
	private static boolean hasProcessFunction(FunctionManager fm, String name) {
		for (int i = 0, size = fm.getFunctionDefCount(); i < size; i++) {
			if (fm.getFunctionDef(i).getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static Long[] exeFormulaUsers(ProcessExecutor pe, String content) {
		embFormula();
		Calculator cal = Calculator.createCalculator();
		Iterator names = pe.getVariableNames();
		while (names.hasNext()) {
			String name = (String) names.next();
			cal.set(name, pe.getVariableValue(name));
		}
		try {
			Object ob = cal.eval(content);

			if (ob == null) {
				return null;
			}

			// A Set result becomes one ID per element, in the set's iteration order, and each
			// element must be a Long. A single Long becomes a one-element array, and any other
			// type yields null.
			if (ob instanceof Set) {
				Iterator it = ((Set) ob).iterator();
				Long[] ids = new Long[((Set) ob).size()];
				int m = 0;

				while (it.hasNext()) {
					ids[m] = (Long) it.next();
					m++;
				}
				return ids;
			} else if (ob instanceof Long) {
				return new Long[] { ((Long) ob).longValue() };
			} else {
				return null;
			}
		} catch (UtilEvalError e) {
			e.printStackTrace();
		}
		return null;
	}


}
