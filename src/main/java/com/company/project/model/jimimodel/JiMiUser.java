package com.company.project.model.jimimodel;

/**
 * An account of the account server. clientFlag "1" marks a client, shown under its parent.
 */
public class JiMiUser {
    private String userId;
    private String parentId;
    private String userName;
    private String clientFlag;
    private String registerFlag;
    private String characters;

    public String getUserId() {
        return userId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUserName() {
        return userName;
    }

    public String getClientFlag() {
        return clientFlag;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }

    public String getCharacters() {
        return characters;
    }
}
