/*
 * Carries one data mining run: the instance matrix indexed by attribute and then by row, which
 * attribute is the prediction target, each attribute's type, the categorical values, and the date
 * grouping. It also holds the per-row predictions, which are set after a run. A categorical cell
 * holds a position in that attribute's value list, so decoding it means attrValues[attr].get((int)
 * cell). The arrays are stored and returned as given.
 */
package com.fr.bi.mining.general;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 数据挖掘的输入与预测结果.
 * <p>
 * 每个属性一列，按行存放：数值属性为原值，分类属性为它在该属性的取值列表中的位置.
 */
public class MiningStream implements Serializable {
    private static final long serialVersionUID = 2154870286930551773L;

    /**
     * instances[a][r] is attribute a of row r, so instances.length is the attribute count.
     */
    private double[][] instances;

    private double[] prediction;

    /**
     * Index into the first dimension of instances and into each per-attribute array.
     */
    private int pid;

    private int[] attrClass;

    private LinkedList[] attrValues;

    private int[] attrGroup;

    /**
     * @param instances  [属性][行]
     * @param pid        预测目标是第几个属性
     * @param attrClass  各属性的类型，0为数值属性
     * @param attrValues 各分类属性的取值(String)，数值属性为空列表
     * @param attrGroup  各日期属性的分组方式(DateKey中的位置)，其它属性为-1
     */
    public MiningStream(double[][] instances, int pid, int[] attrClass, LinkedList[] attrValues, int[] attrGroup) {
        this.instances = instances;
        this.pid = pid;
        this.attrClass = attrClass;
        this.attrValues = attrValues;
        this.attrGroup = attrGroup;
    }

    public double[][] outputInstances() {
        return instances;
    }

    /**
     * @return 每行的预测值，没有预测时为null
     */
    public double[] outputPrediction() {
        return prediction;
    }

    public void setPrediction(double[] prediction) {
        this.prediction = prediction;
    }

    public int getPID() {
        return pid;
    }

    public int[] getAttrClass() {
        return attrClass;
    }

    public LinkedList[] getAttrValues() {
        return attrValues;
    }

    public int[] getAttrGroup() {
        return attrGroup;
    }
}
