/*
 * Carries one static-data row for a functional decoration: names, shop link, asset file names,
 * build and repair costs and timings, character requirements, and a set of shell and
 * reservation-spot prices. FunctionDecoHolder indexes rows by shop_id and filters them by
 * function_type, while getName picks the display name for a language. compareTo orders rows by id,
 * and toString prints every field for logging.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.tallerex.kasukabecity.constant.Lang;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown keys in the JSON are ignored, so the data can carry columns this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDeco implements Comparable<FunctionDeco> {
    public int id;
    public String name_ja;
    public String name_en;
    /**
     * FunctionDecoHolder keys its shop index on this value, so when two rows share a shop_id,
     * findByShopId can reach only one of them.
     */
    public int shop_id;
    public String disabled_file;
    public String default_asset_file1;
    public String default_asset_file2;
    /**
     * Printed with Arrays.toString, which yields "null" when the array is absent.
     */
    public String[] type3_default_asset_file;
    public int unlock_expansion_id;
    public int required_sec;
    public int required_ruby;
    public int repair_sec;
    public int repair_cost;
    public int repair_ruby;
    public int orders;
    /**
     * FunctionDecoHolder.findByFunctionType matches this value exactly.
     */
    public int function_type;
    public int required_chara;
    public int required_chara_status;
    public int resevetion_type;
    public int price2_shell;
    public int price3_shell;
    public int price4_shell;
    public int price5_shell;
    public int reservation_spot3_price;
    public int reservation_spot4_price;
    public int reservation_spot5_price;
    public int reservation_spot6_price;
    public int reservation_spot7_price;
    public int reservation_spot8_price;
    public int reservation_spot9_price;
    public int reservation_spot10_price;

    @JsonIgnoreProperties
    public String getName(Lang lang) {
        // Only Lang.JA returns name_ja; any other language, and null, gives name_en.
        if (lang == Lang.JA) {
            return name_ja;
        }
        return name_en;
    }

    @Override
    public int compareTo(FunctionDeco o) {
        // Ascending id order: 12 sorts before 15 because 12 - 15 is negative.
        return this.id - o.id;
    }


    @Override
    public String toString() {
        return "FunctionDeco{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", shop_id=" + shop_id +
                ", disabled_file='" + disabled_file + '\'' +
                ", default_asset_file1='" + default_asset_file1 + '\'' +
                ", default_asset_file2='" + default_asset_file2 + '\'' +
                ", type3_default_asset_file=" + Arrays.toString(type3_default_asset_file) +
                ", unlock_expansion_id=" + unlock_expansion_id +
                ", required_sec=" + required_sec +
                ", required_ruby=" + required_ruby +
                ", repair_sec=" + repair_sec +
                ", repair_cost=" + repair_cost +
                ", repair_ruby=" + repair_ruby +
                ", orders=" + orders +
                ", function_type=" + function_type +
                ", required_chara=" + required_chara +
                ", required_chara_status=" + required_chara_status +
                ", resevetion_type=" + resevetion_type +
                ", price2_shell=" + price2_shell +
                ", price3_shell=" + price3_shell +
                ", price4_shell=" + price4_shell +
                ", price5_shell=" + price5_shell +
                ", reservation_spot3_price=" + reservation_spot3_price +
                ", reservation_spot4_price=" + reservation_spot4_price +
                ", reservation_spot5_price=" + reservation_spot5_price +
                ", reservation_spot6_price=" + reservation_spot6_price +
                ", reservation_spot7_price=" + reservation_spot7_price +
                ", reservation_spot8_price=" + reservation_spot8_price +
                ", reservation_spot9_price=" + reservation_spot9_price +
                ", reservation_spot10_price=" + reservation_spot10_price +
                '}';
    }
}
