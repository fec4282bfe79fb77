/*
 * Mutable holder for one role's data, which the game fills through setters before it is submitted;
 * dataType tells which kind of submission it is. Setters store values as given, with no checks,
 * and a field never set stays 0 or null.
 */
package com.taldalia.sdk;

/**
 * The game's role data, submitted with a data type.
 */
public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * Level and creation time are longs, so values past the int range still fit.
     */
    private long roleLevel;
    private long roleCreateTime;
    /**
     * The server ID is a number while the role ID is a string; the two are kept apart and neither
     * is derived from the other.
     */
    private int serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public long getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(long roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // Prints every field for logging, showing an unset string as "null" and an unset number as
        // 0.
        return "UserExtraData{dataType=" + dataType + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", roleCreateTime=" + roleCreateTime
                + ", serverID=" + serverID + ", serverName=" + serverName + "}";
    }
}
