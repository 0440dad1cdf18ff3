/*
 * Database row describing one VIP function: its type and name, expiry time as a string, whether it
 * is unlocked, a vipStatue value and residueDay. Each field marked @DbColumn is a column handled
 * by the DbModel layer; the getters and setters only read and write those fields.
 */
package com.pelvorix.vbox.main.home.models;

import com.pelvorix.vbox.main.db.annotation.DbColumn;
import com.pelvorix.vbox.main.db.model.DbModel;

public class VipModule extends DbModel {
    @DbColumn
    public int functionType;
    @DbColumn
    public String functionName;
    @DbColumn
    public String expireTime;
    @DbColumn
    public boolean isUnlock;
    @DbColumn
    public int vipStatue;
    @DbColumn
    public int residueDay;//剩余天数

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Kept as text; this class does not parse or check its format.
     */
    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }


    public boolean isUnlock() {
        return isUnlock;
    }

    public int getVipStatue() {
        return vipStatue;
    }

    public void setVipStatue(int vipStatue) {
        this.vipStatue = vipStatue;
    }

    /**
     * Sets the isUnlock field that isUnlock() returns.
     */
    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }

    public int getResidueDay() {
        return residueDay;
    }

    public void setResidueDay(int residueDay) {
        this.residueDay = residueDay;
    }
}
