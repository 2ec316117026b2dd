package com.company.project.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One account of the account tree, with the accounts under it as sub items. itemLevel is its
 * depth below the tree's root.
 */
public class AccountLevel extends AbstractExpandableItem<AccountLevel> implements MultiItemEntity {
    private String userId;
    private String parentId;
    private String userName;
    private int itemLevel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getItemLevel() {
        return itemLevel;
    }

    public void setItemLevel(int itemLevel) {
        this.itemLevel = itemLevel;
    }
}
