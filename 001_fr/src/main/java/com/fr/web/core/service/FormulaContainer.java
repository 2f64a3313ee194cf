/*
 * Holds one Formula; equals compares identity, so two containers holding the same formula are
 * still unequal.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;

/**
 * 公式容器
 */
public class FormulaContainer {

	private Formula formula;

	public FormulaContainer(Formula fa) {
		this.setFormula(fa);
	}

	public boolean equals(Object obj) {
		return obj == this;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	public Formula getFormula() {
		return formula;
	}

}
