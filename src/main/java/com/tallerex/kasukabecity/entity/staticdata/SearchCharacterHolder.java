/*
 * Holds SearchCharacter records under "search_character" and flags them through custom.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class SearchCharacterHolder extends AbstractHolder<SearchCharacter> {

	public static final SearchCharacterHolder INSTANCE = new SearchCharacterHolder();

	public SearchCharacterHolder() {
		super("search_character", SearchCharacter.class);
	}

    @Override
    protected boolean custom(SearchCharacter e) {
        // Returns true only when enable_flag is exactly 1.
        if (e.enable_flag == 1 ) {
            return true;
        } else {
            return false;
        }
    }
}
