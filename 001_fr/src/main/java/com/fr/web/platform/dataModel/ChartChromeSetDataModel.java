/*
 * Checks whether web.xml maps the msi extension to application/x-msi and stores the result in
 * ConfigManager's include-string flag. Both loading and storing rerun the check, so the flag
 * follows the current web.xml. loadData then exposes the flag as isIncludeWebString. store reads
 * no edited field and only persists ConfigManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 属性表里的图表插件设置，检查web.xml中是否配置了msi的mime映射
 */
public class ChartChromeSetDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		testInXMLHasMSI();
		formdata.put("isIncludeWebString", ConfigManager.getInstance().isIncludeString());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		testInXMLHasMSI();
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
	
	private void testInXMLHasMSI(){
		try{
		// web.xml is read through the current environment. A failure to obtain or wrap the stream
		// lands in the outer catch and leaves the flag unchanged.
		InputStream is = FRContext.getCurrentEnv().readBean("web.xml", "");
		InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			
        String xmlString = "";
        String lineSring = "";
        try {
            // Lines are joined with no separator, so line breaks between tags vanish before the
            // substring search.
            while ((lineSring = bufferedReader.readLine()) != null) {
                xmlString += lineSring;
            }
        } catch (IOException e) {
            FRContext.getLogger().error("Reader Failed : " + e.getMessage(), e);
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                FRContext.getLogger().error("Reader Failed : " + e.getMessage(), e);
            }
        }
		// Only the first occurrence of each marker counts. The check holds when they appear in the
		// order mapping tag, msi extension, msi mime type, closing tag, for example at positions
		// 10 < 40 < 70 < 120. A -1 or any other order gives false.
		int zero = xmlString.indexOf("mime-mapping");
		int first = xmlString.indexOf("<extension>msi</extension>");
		int second = xmlString.indexOf("<mime-type>application/x-msi</mime-type>");
		int three = xmlString.indexOf("</mime-mapping>");
		boolean isShowTip = ( -1 < zero && zero < first && first < second && second < three);
		ConfigManager.getInstance().setIncludeString(isShowTip);
		 } catch (Exception e) {
			FRContext.getLogger().error("No File : " +  e.getMessage(), e);
		}
	}
}
