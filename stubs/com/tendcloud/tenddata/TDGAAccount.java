/*
 * Stand-in for the TalkingData game analytics SDK (its server is not here): the player's account,
 * logging each field that it is given.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS(0), REGISTERED(1), SINA_WEIBO(2), QQ(3), QQ_WEIBO(4), ND91(5), WEIXIN(6);

        private final int index;

        AccountType(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.d(TalkingDataGA.TAG, "setAccount " + accountId);
        // Nothing reaches TalkingData here: each field is only logged, and each call makes a new
        // account object.
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.d(TalkingDataGA.TAG, accountId + " setAccountType " + type);
    }

    public void setAccountName(String name) {
        Log.d(TalkingDataGA.TAG, accountId + " setAccountName " + name);
    }

    public void setGender(Gender gender) {
        Log.d(TalkingDataGA.TAG, accountId + " setGender " + gender);
    }

    public void setGameServer(String server) {
        Log.d(TalkingDataGA.TAG, accountId + " setGameServer " + server);
    }
}
