/*
 * Rewrites a SQL statement with NoRecordConverter and re-parses the result with a shared
 * JSqlParser manager to check that it is still valid SQL. The caller gets the converted text only
 * when both steps succeed. Otherwise the original SQL comes back.
 */
package com.fr.general.sql;

import com.fr.general.FRLogger;
import com.fr.general.jsqlparser.JSQLParserException;
import com.fr.general.jsqlparser.parser.CCJSqlParserManager;
import com.fr.general.sql.converter.NoRecordConverter;

import java.io.StringReader;

public class SqlUtils {
	
	private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
	 
	 private static String convertToNoRecord(String sql) throws JSQLParserException{
		 return NoRecordConverter.convert(sql);
	 }

	 /**
	  * Never throws JSQLParserException: a failed conversion silently returns the original SQL,
	  * and an unparsable conversion returns it too, with both versions logged.
	  */
	 public static String tryConvertToNoRecord(String originalSql){
	    	String retSql;
	    	try {
	    		String noRecordSql = convertToNoRecord(originalSql);
				if(isValid(noRecordSql)){
					retSql = noRecordSql;
				}else{
					retSql = originalSql;
					FRLogger.getLogger().error("Convert To No Record Sql Error:\n" + 
					"        originalSql:" + originalSql + "\n" +
					"        convertedSql:" + noRecordSql);
				}
			} catch (JSQLParserException e) {
				retSql = originalSql;
			}

	    	return retSql;
	    }

	 /**
	  * Only checks that the text parses, not that it means the same as the original. The parsed
	  * statement is discarded.
	  */
	 private static boolean isValid(String sql){
		try {
			parserManager.parse(new StringReader(sql));
			return true;
		} catch (JSQLParserException e) {
			return false;
		}
	 }
}
