/*
 * Maps one row of OFFSET_IP_RELATIVE through the DAO layer. COLUMN_MAPPERS and OBJECT_MAPPER tie
 * the id, MOTHERID and CHILDIP columns to this type, with id as the single primary key. Instances
 * are plain records that are read and written through the DAO session from
 * SetPrinterOffsetService, and getRelativeList queries them by mother id and child machine
 * together.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.service.SetPrinterOffsetService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印偏移的沿用关系(表 OFFSET_IP_RELATIVE): 机器CHILDIP沿用id为MOTHERID的那条打印偏移设置.
 */
public class OffsetIPRelativeAction {

    /**
     * The first argument of each mapper is spelled exactly like the matching field below,
     * including the upper-case MOTHERID and CHILDIP fields.
     */
    private static final FieldColumnMapper[] COLUMN_MAPPERS = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("MOTHERID", Types.INTEGER, new ColumnSize(20), true),
            new CommonFieldColumnMapper("CHILDIP", Types.VARCHAR, new ColumnSize(20), true),
    };

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            OffsetIPRelativeAction.class, new Table("OFFSET_IP_RELATIVE"), COLUMN_MAPPERS,
            new String[][]{{"id"}}, null);

    /**
     * -1 marks a record that has not been stored yet; PrinterOffsetAction.insertOrUpdate inserts
     * such records instead of updating them.
     */
    private long id = -1;
    private long MOTHERID = -1;
    private String CHILDIP;

    public OffsetIPRelativeAction() {
    }

    /**
     * @param id       记录id, 新记录为-1
     * @param motherID 沿用的设置的id
     * @param childIP  沿用设置的机器
     */
    public OffsetIPRelativeAction(long id, long motherID, String childIP) {
        this.id = id;
        this.MOTHERID = motherID;
        this.CHILDIP = childIP;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMotherID() {
        return MOTHERID;
    }

    public void setMotherID(long motherID) {
        this.MOTHERID = motherID;
    }

    public String getChildIP() {
        return CHILDIP;
    }

    public void setChildIP(String childIP) {
        this.CHILDIP = childIP;
    }

    /**
     * 机器childIP对设置motherID的沿用记录
     */
    public List getRelativeList(long motherID, String childIP) {
        Map map = new HashMap();
        // Both conditions go into the map, so a row must match the mother id and the child machine
        // at the same time; motherID is boxed as a Long for the query.
        map.put("MOTHERID", new Long(motherID));
        map.put("CHILDIP", childIP);
        try {
            return SetPrinterOffsetService.createDAOSession().listByFieldValues(OffsetIPRelativeAction.class, map);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new ArrayList();
        }
    }
}
