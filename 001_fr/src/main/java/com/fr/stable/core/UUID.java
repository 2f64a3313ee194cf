/*
 * Wraps java.util.UUID so that ordering, equality, hashing and text form all come from the wrapped
 * value; instances are made only through the two static factories.
 */
package com.fr.stable.core;

import java.io.Serializable;

/**
 * 全局唯一的ID
 */
public final class UUID implements Serializable, Comparable {

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * 随机生成的ID
     */
    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    /**
     * 由字节内容生成的ID, 内容相同时ID相同
     */
    public static UUID nameUUIDFromBytes(byte[] name) {
        return new UUID(java.util.UUID.nameUUIDFromBytes(name));
    }

    public int compareTo(Object o) {
        // Throws ClassCastException when o is not this UUID type and NullPointerException when it
        // is null.
        return uuid.compareTo(((UUID) o).uuid);
    }

    public boolean equals(Object obj) {
        return obj instanceof UUID && uuid.equals(((UUID) obj).uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    public String toString() {
        return uuid.toString();
    }
}
