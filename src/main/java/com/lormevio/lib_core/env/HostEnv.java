/*
 * Holds the named host settings as public mutable fields, one int flag and six strings, each also
 * reachable through a getter and setter pair. Unset strings stay null, and jpushDev defaults to 0.
 */
package com.lormevio.lib_core.env;

import java.io.Serializable;

/**
 * <pre>
 * 域名环境信息
 * </pre>
 */
public final class HostEnv implements Serializable {

    /**
     * The fields are public, so callers can bypass the setters, and no value is validated.
     */
    public int jpushDev;
    public String name;
    public String tiku;
    public String old;
    public String fudao;
    public String ketang;
    public String tu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTiku() {
        return tiku;
    }

    public void setTiku(String tiku) {
        this.tiku = tiku;
    }

    public String getOld() {
        return old;
    }

    public void setOld(String old) {
        this.old = old;
    }

    public String getFudao() {
        return fudao;
    }

    public void setFudao(String fudao) {
        this.fudao = fudao;
    }

    public String getKetang() {
        return ketang;
    }

    public void setKetang(String ketang) {
        this.ketang = ketang;
    }

    public String getTu() {
        return tu;
    }

    public void setTu(String tu) {
        this.tu = tu;
    }

    public int getJpushDev() {
        return jpushDev;
    }

    public void setJpushDev(int jpushDev) {
        this.jpushDev = jpushDev;
    }

    /**
     * Wraps each string in single quotes, so a null field prints as 'null'. equals and hashCode
     * are not overridden, so an Environment holding a HostEnv compares it by identity.
     */
    @Override
    public String toString() {
        return "HostEnv{" +
                "jpushDev=" + jpushDev +
                ", name='" + name + '\'' +
                ", tiku='" + tiku + '\'' +
                ", old='" + old + '\'' +
                ", fudao='" + fudao + '\'' +
                ", ketang='" + ketang + '\'' +
                ", tu='" + tu + '\'' +
                '}';
    }
}
