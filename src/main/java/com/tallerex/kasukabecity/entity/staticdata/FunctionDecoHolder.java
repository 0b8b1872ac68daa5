/*
 * Holds FunctionDeco rows under the "function_deco" key and, after loading, builds a second index
 * from shop_id to row, so shop lookups avoid a scan.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.HashMap;

public class FunctionDecoHolder extends AbstractHolder<FunctionDeco> {
    public static final FunctionDecoHolder INSTANCE = new FunctionDecoHolder();

    private final HashMap<Integer, FunctionDeco> shopMap = new HashMap<Integer, FunctionDeco>();

    public FunctionDecoHolder() {
        super("function_deco", FunctionDeco.class);
    }

    @Override
    public void load() throws IOException {
        // The base load must run first, so that map holds the rows before they are copied into
        // shopMap.
        super.load();
        for (FunctionDeco functionDeco : map.values()) {
            // A later row with the same shop_id replaces the earlier entry.
            shopMap.put(functionDeco.shop_id, functionDeco);
        }
    }

    public FunctionDeco findByShopId(int id) {
        // Returns null when no row has this shop id.
        return shopMap.get(id);
    }

    public Array<FunctionDeco> findByFunctionType(int type) {
        Array<FunctionDeco> functionDecos = new Array<FunctionDeco>();
        for (FunctionDeco func : findAll()) {
            if (func.function_type == type) {
                functionDecos.add(func);
            }
        }
        return functionDecos;
    }
}
