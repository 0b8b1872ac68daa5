/*
 * Mutable record for one user in the social lists: profile fields, last login value, and a
 * relationship status from 0 to 3 that Social2Model sets; toString gives only the code.
 */
package com.tallerex.kasukabecity.scene.social.model;

public class Social2User {
    public String code;
    public String name;
    public int level;
    public long login;
    public int status;
    public int iconId;
    public int nicknameId;

    /**
     * 内部処理で生成するModelデータ
     */
    public Social2User(String code, String name, int level, long login, int status, int iconId, int nicknameId) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.login = login;
        this.status = status;
        this.iconId = iconId;
        this.nicknameId = nicknameId;
    }

    @Override
    public String toString() {
        return code;
    }
}
