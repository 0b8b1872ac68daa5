/*
 * Saved placement of one farm tile, plus a DecoObject link and func2Index that are excluded from
 * JSON. Tiles are ordered by x + y minus the tile size. The size comes from the Shop static data
 * found by id through ShopHolder. Because compareTo, sortValue and toString all perform that
 * lookup, they need the tile's id to be present in ShopHolder.
 */
package com.tallerex.kasukabecity.entity;

import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TileData implements Comparable<TileData> {
    public int id;
    public int blocker; // 自分をブロックしているタイル  タイル設置の最初の左下のID
    public int x;
    public int y;
    public long set_time;
    public boolean is_flip;
    public int item_id;
    public long destroy_time = 0;

    @JsonIgnore
    public DecoObject deco;

    @JsonIgnore
    public int func2Index;

    public TileData() {
    }

    /**
     * Copies every saved field and the deco reference. The deco object is shared, not duplicated,
     * and func2Index is left at 0.
     */
    public TileData(final TileData data) {
        id = data.id;
        blocker = data.blocker;
        x = data.x;
        y = data.y;
        is_flip = data.is_flip;
        item_id = data.item_id;
        set_time = data.set_time;
        destroy_time = data.destroy_time;
        deco = data.deco;
    }

    @Override
    @JsonIgnore
    public int compareTo(final TileData o) {
        // Sorts ascending by sortValue. For example, a tile at x=3, y=4 with size 2 has value 5,
        // and a tile at x=2, y=2 with size 1 has value 3, so the second tile comes first.
        return sortValue() - o.sortValue();
    }

    @JsonIgnore
    public int sortValue() {
        return x + y - getTileSize();
    }

    @JsonIgnore
    public int getTileSize() {
        // Looks the Shop up again on every call, with no caching.
        Shop shop = ShopHolder.INSTANCE.findById(id);
        return shop.size;
    }

    @Override
    public String toString() {
        return " TileData {" +
                " id:" + id +
                " blocker:" + blocker +
                " x:" + x +
                " y:" + y +
                " tile_size:" + getTileSize() +
                " set_time:" + set_time +
                " is_flip:" + is_flip +
                " destroy_time:" + destroy_time +
                "}" +
                "+hash=@" + Integer.toHexString(hashCode());
    }


}
