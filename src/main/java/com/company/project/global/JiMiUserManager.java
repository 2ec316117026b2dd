/*
 * Keeps the signed-in user and the id and name of the account in use in one eagerly created
 * instance that the whole process shares. Each field stays null until its setter runs, and each
 * getter returns whatever was last set.
 */
package com.company.project.global;

import com.company.project.model.jimimodel.JiMiUser;

/**
 * The signed-in user and the account in use, which account switching sets.
 */
public class JiMiUserManager {

    private static final JiMiUserManager mInstance = new JiMiUserManager();

    private JiMiUser currentUser;
    /**
     * The id and the name have separate setters, so a caller that changes one must set the other
     * too, or they will point at different accounts.
     */
    private String currentUseUserId;
    private String currentUseUserName;

    public static JiMiUserManager getInstance() {
        return mInstance;
    }

    public JiMiUser getCurrentUser() {
        return currentUser;
    }

    // Set by sign-in.
    public void setCurrentUser(JiMiUser currentUser) {
        this.currentUser = currentUser;
    }

    public String getCurrentUseUserId() {
        return currentUseUserId;
    }

    public void setCurrentUseUserId(String currentUseUserId) {
        this.currentUseUserId = currentUseUserId;
    }

    public String getCurrentUseUserName() {
        return currentUseUserName;
    }

    public void setCurrentUseUserName(String currentUseUserName) {
        this.currentUseUserName = currentUseUserName;
    }
}
