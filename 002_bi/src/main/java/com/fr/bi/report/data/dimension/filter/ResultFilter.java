package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.json.JSONParser;

import java.util.List;
import java.util.Map;

/**
 * 示例 执行过滤操作，外部通过实现JSON接口接入
 */
public interface ResultFilter extends JSONParser {

    /**
     * 获取这个过滤器所使用的Target。
     *
     * @return 使用的target_name的列表
     */
    public List<String> getUsedTargets();

    /**
     * node是否显示的过滤规则，由子类实现
     *
     * @param dim        展示层级的维度
     * @param node       要判断是否显示的节点
     * @param nameKeyMap (TargetGetting)option值的名字的对应关键字
     * @return 是否显示
     */
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> nameKeyMap);

}
