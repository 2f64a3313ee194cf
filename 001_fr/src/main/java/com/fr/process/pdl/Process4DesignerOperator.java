/*
 * Answers designer questions about a report book by scanning every process definition in
 * ProcessDefineCache. Each method logs a failed cache load and carries on with no processes, and
 * so returns an empty array. Parameter names come back sorted and without duplicates. The other
 * results are deduplicated in HashSets, so their order is unspecified.
 */
package com.fr.process.pdl;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.process.ProcessOperator;
import com.fr.general.ComparatorUtils;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.ParameterProvider;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class Process4DesignerOperator implements ProcessOperator {

	private static Process4DesignerOperator processDU;

	public static Process4DesignerOperator getInstance() {
		// Created on the first call and reused after that.
		if (processDU == null) {
			processDU = new Process4DesignerOperator();
		}
		return processDU;
	}

	public String[] getTransitionNamesByBook(String book) {
		ProcessOB[] pos = null;
		try {
			pos = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			pos = new ProcessOB[0];
		}
		Set ns = new HashSet();
		int len = pos.length;
		for (int i = 0; i < len; i++) {
			// Unlike the other queries, this asks every process and passes the book along, instead
			// of filtering with hasBook first.
			ns.addAll(pos[i].getTransitionNames(book));
		}
		return (String[]) ns.toArray(new String[ns.size()]);
	}

	public String[] getParaNames(String book) {
		ProcessOB[] pos = null;
		try {
			pos = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			pos = new ProcessOB[0];
		}
		// ComparatorUtils ordering both sorts the names and drops any that it judges equal.
		TreeSet ns = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				return ComparatorUtils.compare(o1, o2);
			}
		});
		int len = pos.length;
		for (int i = 0; i < len; i++) {
			if(pos[i].hasBook(book)){
				ns.addAll(pos[i].getAllParaNames());
			}
		}
		return (String[]) ns.toArray(new String[ns.size()]);
	}

	public ParameterProvider[] getParas(String book) {
		ProcessOB[] pos = null;
		try {
			pos = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			pos = new ProcessOB[0];
		}
		Set ns = new HashSet();
		int len = pos.length;
		for (int i = 0; i < len; i++) {
			if(pos[i].hasBook(book)){
				// Takes the parameters of the system that each matching process belongs to; equal
				// parameters from several matching processes are kept once.
				ns.addAll(pos[i].getSystem().getParameters());
			}
			
		}
		return (ParameterProvider[]) ns
				.toArray(new ParameterProvider[ns.size()]);
	}

	public MultiFieldParameter[] getAllMultiFieldParas(String book) {
		ProcessOB[] pos = null;
		try {
			pos = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			pos = new ProcessOB[0];
		}
		Set ns = new HashSet();
		int len = pos.length;
		for (int i = 0; i < len; i++) {
			if(pos[i].hasBook(book)){
				ns.addAll(pos[i].getAllMultiFieldPara());
			}
		}
		
		return (MultiFieldParameter[]) ns
				.toArray(new MultiFieldParameter[ns.size()]);
	}

}
