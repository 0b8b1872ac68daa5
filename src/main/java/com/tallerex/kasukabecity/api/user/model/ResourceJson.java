/*
 * Resource block of the login reply, holding a list of Ruby entries.
 */
package com.tallerex.kasukabecity.api.user.model;

import com.tallerex.kasukabecity.entity.remotedata.Ruby;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceJson {
    public List<Ruby> rubyList;  // ルビーのリスト

    @Override
    public String toString() {
        String res =" ResourceJson : {";
        // With a null list the text is just " ResourceJson : { }"; entries are appended with no
        // separator.
        if(rubyList != null) {
            for (Ruby o : rubyList) {
                res += o;
            }
        }
        res +=" }";
        return res;
    }
}
