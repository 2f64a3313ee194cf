/*
 * Stores per-machine printer offsets in SET_PRINTER_OFFSET and resolves which record a machine
 * should use. Each instance is one row, and the instance methods obtain a DAO session through
 * session() for each query. Errors follow one pattern: a RuntimeException is logged and turned
 * into an empty list, false, or no action. getList looks for the machine's own rows first and
 * otherwise follows OffsetIPRelativeAction links by CHILDIP to mother rows. removeSetting deletes
 * the machine's own rows and then its links, and insertOrUpdate saves either record type.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.core.service.Type;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一条打印偏移设置(表 SET_PRINTER_OFFSET): 某台机器(IP)打印某张模板(CPTNAME, I_SIGN为SINGLE)
 * 或打印所有模板(CPTNAME为空, I_SIGN为ALL)时的偏移, 单位毫米.
 * <p/>
 * 一台机器也可以不自己设, 而是沿用另一台机器的设置, 这种关联记在 OFFSET_IP_RELATIVE 中(见 OffsetIPRelativeAction).
 * 这个类同时提供这些记录的查询和修改.
 */
public class PrinterOffsetAction {

    public static final String SIGN_ALL = "ALL";
    public static final String SIGN_SINGLE = "SINGLE";

    private static final FieldColumnMapper[] COLUMN_MAPPERS = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("IP", Types.VARCHAR, new ColumnSize(20), true),
            new CommonFieldColumnMapper("CPTNAME", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("OFFSET_X", Types.FLOAT, new ColumnSize(50), true),
            new CommonFieldColumnMapper("OFFSET_Y", Types.FLOAT, new ColumnSize(50), true),
            new CommonFieldColumnMapper("I_SIGN", Types.VARCHAR, new ColumnSize(10), true),
    };

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            PrinterOffsetAction.class, new Table("SET_PRINTER_OFFSET"), COLUMN_MAPPERS,
            new String[][]{{"id"}}, null);

    /**
     * -1 marks an unsaved record, which insertOrUpdate inserts instead of updating.
     */
    private long id = -1;
    private String IP;
    private String CPTNAME;
    private float OFFSET_X;
    private float OFFSET_Y;
    private String I_SIGN;

    public PrinterOffsetAction() {
    }

    /**
     * @param id      记录id, 新记录为-1
     * @param ip      机器
     * @param offset  x, y偏移
     * @param cptName 模板名, 全局设置为空串
     * @param sign    ALL或SINGLE
     */
    public PrinterOffsetAction(long id, String ip, float[] offset, String cptName, String sign) {
        this.id = id;
        this.IP = ip;
        this.CPTNAME = cptName;
        // A null array or one with fewer than two values leaves both offsets at their default of
        // 0.
        if (offset != null && offset.length >= 2) {
            this.OFFSET_X = offset[0];
            this.OFFSET_Y = offset[1];
        }
        this.I_SIGN = sign;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String ip) {
        this.IP = ip;
    }

    public String getCptName() {
        // A stored null reads as an empty string, which is the form that getList and
        // removeLinkSetting compare against for a global setting.
        return CPTNAME == null ? "" : CPTNAME;
    }

    public void setCptName(String cptName) {
        this.CPTNAME = cptName;
    }

    public String getOffset_X() {
        // Offsets are returned as text through String.valueOf; for example, 1.5f gives "1.5".
        return String.valueOf(OFFSET_X);
    }

    public String getOffset_Y() {
        return String.valueOf(OFFSET_Y);
    }

    public void setOffset(float[] offset) {
        this.OFFSET_X = offset[0];
        this.OFFSET_Y = offset[1];
    }

    public String getSign() {
        return I_SIGN;
    }

    public void setSign(String sign) {
        this.I_SIGN = sign;
    }

    private static DAOSession session() {
        return SetPrinterOffsetService.createDAOSession();
    }

    /**
     * Only non-null arguments become conditions, so passing null for cptName or sign matches any
     * value in that column, while an empty string still filters.
     */
    private static Map condition(String ip, String cptName, String sign) {
        Map map = new HashMap();
        if (ip != null) {
            map.put("IP", ip);
        }
        if (cptName != null) {
            map.put("CPTNAME", cptName);
        }
        if (sign != null) {
            map.put("I_SIGN", sign);
        }
        return map;
    }

    /**
     * 机器打印模板时用的设置: 先找机器自己的设置, 没有时找它关联的别的机器的设置.
     * 找到时把设置所属的机器记到type中.
     *
     * @param ip      机器
     * @param cptName 模板名(全局设置为空串)
     * @param sign    ALL或SINGLE
     * @param type    记下设置所属的机器
     * @return 设置, 没有时为空列表
     */
    public List getList(String ip, String cptName, String sign, Type type) {
        try {
            List own = session().listByFieldValues(PrinterOffsetAction.class, condition(ip, cptName, sign));
            // The machine's own records take priority: its IP is recorded in type and its links
            // are not consulted.
            if (!own.isEmpty()) {
                type.setIP(ip);
                return own;
            }
            // Links are looked up by machine alone; the template and sign are checked on each
            // mother record below.
            List links = session().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", ip);
            List result = new ArrayList();
            for (Iterator it = links.iterator(); it.hasNext(); ) {
                OffsetIPRelativeAction link = (OffsetIPRelativeAction) it.next();
                PrinterOffsetAction mother = (PrinterOffsetAction) session().load(PrinterOffsetAction.class, link.getMotherID());
                // A null cptName is compared as "" to line up with getCptName, and a link whose
                // mother loads as null is skipped.
                if (mother != null && ComparatorUtils.equals(mother.getCptName(), cptName == null ? "" : cptName)
                        && ComparatorUtils.equals(mother.getSign(), sign)) {
                    result.add(mother);
                    type.setIP(mother.getIP());
                    // Only the first matching mother is taken, so the result holds at most one
                    // record and type names that mother's machine.
                    break;
                }
            }
            // When nothing matches, the list is empty and type is left as it was.
            return result;
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new ArrayList();
        }
    }

    /**
     * 别的机器的设置(同一种sign), 每台机器每张模板一条, 设置页面列出来供选择沿用.
     */
    public List listDistinctIP(String remoteIP, String sign) {
        List result = new ArrayList();
        try {
            List all = session().listByFieldValue(PrinterOffsetAction.class, "I_SIGN", sign);
            Set seen = new HashSet();
            for (Iterator it = all.iterator(); it.hasNext(); ) {
                PrinterOffsetAction action = (PrinterOffsetAction) it.next();
                // The requesting machine's own records are left out of the choices.
                if (ComparatorUtils.equals(action.getIP(), remoteIP)) {
                    continue;
                }
                // The key joins the IP and template name with a newline, and HashSet.add returns
                // false for a repeated key, so the first record for each machine and template is
                // kept; for example, two rows for machine m1 and a.cpt yield one entry.
                if (seen.add(action.getIP() + "\n" + action.getCptName())) {
                    result.add(action);
                }
            }
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 去掉机器自己的设置, 以及它对别的机器设置的沿用. map中为IP, 以及可选的CPTNAME和I_SIGN.
     */
    public void removeSetting(Map map) {
        // The same map drives both deletions: it filters the machine's own rows directly, while
        // removeLinkSetting uses IP to find links and uses CPTNAME and I_SIGN to filter them by
        // their mother rows.
        deleteByMap(map);
        removeLinkSetting(map);
    }

    /**
     * 删除符合条件的设置记录
     */
    public void deleteByMap(Map map) {
        try {
            session().deleteByFields(PrinterOffsetAction.class, map);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 去掉机器(map中的IP)对别的机器设置的沿用; map中有CPTNAME, I_SIGN时只去掉沿用那种设置的.
     */
    public void removeLinkSetting(Map map) {
        try {
            Object ip = map.get("IP");
            // Links are found by IP alone; when the map has no IP key, the value passed here is
            // null.
            List links = session().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", ip);
            for (Iterator it = links.iterator(); it.hasNext(); ) {
                OffsetIPRelativeAction link = (OffsetIPRelativeAction) it.next();
                PrinterOffsetAction mother = (PrinterOffsetAction) session().load(PrinterOffsetAction.class, link.getMotherID());
                // A link whose mother no longer loads is deleted regardless of the filters;
                // otherwise each filter applies only when its key is in the map, so a map with
                // only IP removes every link of that machine.
                boolean match = mother == null
                        || ((!map.containsKey("CPTNAME") || ComparatorUtils.equals(mother.getCptName(), map.get("CPTNAME")))
                        && (!map.containsKey("I_SIGN") || ComparatorUtils.equals(mother.getSign(), map.get("I_SIGN"))));
                if (match) {
                    session().deleteByPrimaryKey(OffsetIPRelativeAction.class, link.getId());
                }
            }
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 保存设置或关联: id为-1时新增, 否则更新
     *
     * @param obj PrinterOffsetAction或OffsetIPRelativeAction
     * @return 是否成功
     */
    public boolean insertOrUpdate(Object obj) {
        try {
            // saveOrUpdate decides between insert and update; a failure is logged and reported as
            // false.
            return session().saveOrUpdate(obj);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
