/*
 * Holds login bonus records loaded under the "login_bonus" key and groups them by sheet_code.
 * Within a group, entries are ordered by order. firstLoginBonus takes the lowest sheet code and
 * returns that sheet's lowest-order entry.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class LoginBonusHolder extends AbstractHolder<LoginBonus> {

  public static final LoginBonusHolder INSTANCE = new LoginBonusHolder();

  public LoginBonusHolder() {
    super("login_bonus", LoginBonus.class);
  }

  /**
   * Keeps every entry whose sheet_code matches and sorts them ascending by order. A code with no
   * entries gives an empty Array.
   */
  public Array<LoginBonus> findBySheetCode(int sheetCode) {
    Array<LoginBonus> array = new Array<>(7);
    for (LoginBonus e : findAll()) {
      if (e.sheet_code == sheetCode) {
        array.add(e);
      }
    }

    array.sort(new Comparator<LoginBonus>() {
      @Override
      public int compare(LoginBonus o1, LoginBonus o2) {
        return o1.order - o2.order;
      }
    });

    return array;
  }

  public LoginBonus firstLoginBonus() {
    Array<LoginBonus> array = findAll();
    array.sort(new Comparator<LoginBonus>() {
      @Override
      public int compare(LoginBonus o1, LoginBonus o2) {
        return o1.sheet_code - o2.sheet_code;
      }
    });

    // After the sort above, the first entry carries the lowest sheet code, so codes 3, 1, 2 pick
    // sheet 1. With no entries at all, first() throws.
    Array<LoginBonus> sheet = findBySheetCode(array.first().sheet_code);
    sheet.sort(new Comparator<LoginBonus>() {
      @Override
      public int compare(LoginBonus o1, LoginBonus o2) {
        return o1.order - o2.order;
      }
    });

    return sheet.first();
  }

}
