/*
 * Carries one column's definition and renders its part of a CREATE TABLE or ALTER TABLE ADD
 * statement through the dialect. The table writes the PRIMARY KEY and FOREIGN KEY clauses itself,
 * from the isPrimaryKey and isForeignKey flags.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 建表用的一列: 名字, 类型, 长度, 默认值, 能否为空, 是否主键, 是否自增, 是否外键.
 */
public class Column {
    private String name;
    private int type;
    private ColumnSize size;
    private String defaultValue;
    private boolean allowNull = true;
    private boolean primaryKey = false;
    private boolean selfIncrease = false;
    /**
     * Only setForeignKey sets this flag; no constructor takes it.
     */
    private boolean foreignKey = false;

    public Column(String name, int type, ColumnSize size) {
        this(name, type, size, null, true, false, false);
    }

    public Column(String name, int type, ColumnSize size, String defaultValue,
                  boolean allowNull, boolean primaryKey, boolean selfIncrease) {
        this.name = name;
        this.type = type;
        // A null size becomes an empty ColumnSize. toColumnSQL can then read size and scale
        // without a null check, and the dialect sees 0 for both.
        this.size = size == null ? new ColumnSize() : size;
        this.defaultValue = defaultValue;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
        this.selfIncrease = selfIncrease;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return size;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isSelfIncrease() {
        return selfIncrease;
    }

    public void setSelfIncrease(boolean selfIncrease) {
        this.selfIncrease = selfIncrease;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(boolean foreignKey) {
        this.foreignKey = foreignKey;
    }

    /**
     * 建表语句中这一列的写法, 如 "name VARCHAR(255) NOT NULL". 主键约束由表统一写出.
     */
    public String toColumnSQL(Dialect dialect) {
        StringBuffer sb = new StringBuffer(dialect.column2SQL(name)).append(' ');
        sb.append(dialect.getColumnTypeSQL(type, size.getSize(), size.getScale()));
        if (selfIncrease) {
            String identity = dialect.getIdentityColumnString(type);
            // The identity clause is added only when the column is self-increasing and the dialect
            // returns a non-empty string for its type.
            if (identity.length() > 0) {
                sb.append(' ').append(identity);
            }
        }
        if (defaultValue != null) {
            // The default is inserted as raw SQL text, so a string default must carry its own
            // quotes.
            sb.append(" DEFAULT ").append(defaultValue);
        }
        // A primary key is always NOT NULL, even when allowNull is true.
        if (!allowNull || primaryKey) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }
}
