package com.sellano.fitday.communication.fitday.api;

import com.sellano.fitday.domain.UserProfile;

/**
 * Reads and updates the user's profile and sends the expiry time of a premium or mobile upgrade;
 * each write reports success as a boolean.
 */
public interface UserOperations {

    boolean updateUser(UserProfile userProfile);

    UserProfile getUserInfo();

    boolean upgradeUserPremium(long exprireDate);

    boolean upgradeUserMobile(long exprireDate);
}
