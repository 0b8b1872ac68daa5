package com.tallerex.kasukabecity.scene.social.tab.component;

import com.tallerex.kasukabecity.scene.social.model.Social2DevelopmentRanker;

/**
 * ソーシャル2 - 発展度タブ - ランキング個別コンポーネントファクトリ.
 */
public interface Social2DevelopmentRankerComponentFactory {

	/**
	 * コンポーネント生成.
	 * @param ranker 発展度ランキング
	 * @return コンポーネント
	 */
	Social2DevelopmentRankerComponent create(Social2DevelopmentRanker ranker);
}
