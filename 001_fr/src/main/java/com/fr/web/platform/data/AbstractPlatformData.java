/*
 * Base for platform table data that finds its data model by naming convention. The simple class
 * name plus "DataModel" is looked up in com.fr.web.platform.dataModel and instantiated while the
 * field is initialized. Every createDataModel overload then returns that one cached instance and
 * ignores the calculator, name and row count. Parameters are empty, and XML reading and writing do
 * nothing.
 */
package com.fr.web.platform.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 取各种数据的Data
 */
public abstract class AbstractPlatformData implements TableData {
	
    private DataModel dataModel = createDataModel();

    /**
     * 根据数据Data的名字动态加载对应的数据模型
     */
    protected DataModel createDataModel() {
        try{
        // Example: a class whose simple name is MailSet would load MailSetDataModel.
        String[] n = getClass().getName().split("\\.");
            Class c = Class.forName("com.fr.web.platform.dataModel." + n[n.length - 1] + "DataModel");
            dataModel = (DataModel) c.newInstance();
        }catch(ClassNotFoundException e){
        	// Only a missing class falls back to the empty model. Other instantiation errors leave
        	// dataModel as it is, which is still null while the field initializer runs.
        	dataModel = DataModel.EMPTY_DATAMODEL;
        	FRLogger.getLogger().error(e.getMessage(), e);
        }catch(Exception ignored){
        	// 其他实例化异常忽略
        }
        return dataModel;
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return new Parameter[0];
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public DataModel createDataModel(Calculator calculator) {
        return dataModel;
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

}
