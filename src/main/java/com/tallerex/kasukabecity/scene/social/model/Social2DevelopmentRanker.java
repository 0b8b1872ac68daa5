/*
 * Holds one entry of a development-score ranking: the profile fields copied from an API ranker
 * record, plus the rank and list index the caller assigns. All fields are final, so an instance
 * does not change after it is built. equals and hashCode compare only code, name, level, iconId,
 * nicknameId and developmentScore. Two entries for the same profile at different rank or index
 * positions are therefore equal, and toString also leaves out rank and index.
 */
package com.tallerex.kasukabecity.scene.social.model;

import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRanker;

public class Social2DevelopmentRanker {
    public final String code;
    public final String name;
    public final int level;
    public final int iconId;
    public final int nicknameId;
    public final int developmentScore;
    public final int rank;
    public final int index;

    /**
     * Takes the six profile fields from apiUserData and takes rank and index from the caller
     * unchanged; apiUserData must be non-null because its fields are read directly.
     */
    public static Social2DevelopmentRanker of(DevelopmentScoreRanker apiUserData, int rank, int index) {
        return new Social2DevelopmentRanker(
                apiUserData.code,
                apiUserData.name,
                apiUserData.level,
                apiUserData.iconId,
                apiUserData.nicknameId,
                apiUserData.developmentScore,
                rank,
                index
        );
    }

    /**
     * The constructor is package-private, so code outside this package must build instances
     * through of.
     */
    Social2DevelopmentRanker(String code, String name, int level, int iconId, int nicknameId, int developmentScore, int rank, int index) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.iconId = iconId;
        this.nicknameId = nicknameId;
        this.developmentScore = developmentScore;
        this.rank = rank;
        this.index = index;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is folded in with the multiplier 31, and a null code or name adds 0, matching
        // the null handling in equals so equal objects get equal hashes.
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + developmentScore;
        result = prime * result + iconId;
        result = prime * result + level;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + nicknameId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class is compared rather than instanceof, so an instance of a subclass never
        // equals an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        // rank and index are never compared below, consistent with hashCode leaving them out.
        Social2DevelopmentRanker other = (Social2DevelopmentRanker) obj;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (developmentScore != other.developmentScore)
            return false;
        if (iconId != other.iconId)
            return false;
        if (level != other.level)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nicknameId != other.nicknameId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Social2DevelopmentRanker");
        sb.append(" {");
        sb.append("code").append("=").append(code);
        sb.append(", ");
        sb.append("name").append("=").append(name);
        sb.append(", ");
        sb.append("level").append("=").append(level);
        sb.append(", ");
        sb.append("iconId").append("=").append(iconId);
        sb.append(", ");
        sb.append("nicknameId").append("=").append(nicknameId);
        sb.append(", ");
        sb.append("developmentScore").append("=").append(developmentScore);
        sb.append("}");
        return sb.toString();
    }

}
