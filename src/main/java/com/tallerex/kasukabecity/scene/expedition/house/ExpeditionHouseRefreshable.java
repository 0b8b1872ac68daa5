/*
 * One-method callback type through which callers push a value of type T into a view.
 */
package com.tallerex.kasukabecity.scene.expedition.house;

/** 渡したオブジェクトの内容でGUIを更新します */
public interface ExpeditionHouseRefreshable<T> {

    void refresh(T t);

}
