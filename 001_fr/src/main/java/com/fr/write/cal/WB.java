package com.fr.write.cal;

import com.fr.main.impl.WorkBook;
import com.fr.write.cal.sheet.WriteWorkBookExecuter;

import java.util.Map;

/**
 * 填报方式的工作簿执行器. 填报模块以名字 WB 注册它, 不直接依赖填报模块的地方用
 * StableFactory.createNewObject("WB", new Object[]{workBook, parameterMap}) 创建, 再 execute() 得到填报结果.
 */
public class WB extends WriteWorkBookExecuter {

    /**
     * @param book         模板工作簿
     * @param parameterMap 参数
     */
    public WB(WorkBook book, Map parameterMap) {
        super(book, parameterMap);
    }
}
