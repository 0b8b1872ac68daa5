/*
 * Receives the result of a price lookup: a String-to-String price map, or failure.
 */
package com.tallerex.kasukabecity.framework.iap;

import com.badlogic.gdx.utils.ObjectMap;

public interface QueryCallback {
  public void onResult(ObjectMap<String, String> priceList);

  public void onFailure();
}
