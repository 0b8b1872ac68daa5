/*
 * Places a shrunken close button at the top-right of a transparent layer that matches a base
 * group's on-screen size, and closes the given dialog when the button is clicked. The owner calls
 * addCloseButton with its stage and groups; the isMini flag, fixed at construction, only changes
 * the corner offsets.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * 閉じるボタンの自動表示、動作を請け負うクラス
 *
 * NormalModal / MiniModal 両方の見た目で適宜敷き分けて利用する、共通化ユーティリティクラス
 *
 */
public class CloseButtonAdapter {

    // 閉じるボタンで閉じるダイアログ
    private final CommonWindow dialog;

    // ミニウィンドウ用の位置にするかどうか
    private final boolean isMini;

    // 閉じるボタン
    protected CloseButton closeButton;

    // 閉じるボタンを乗せるための一時レイヤー
    private final Group closeButtonLayer = new Group();

    /**
     * コンストラクタ
     *
     * @param modal ダイアログのインスタンス
     */
    public CloseButtonAdapter(CommonWindow modal, boolean isMini) {
        this.dialog = modal;
        this.isMini = isMini;
    }

    /**
     * 閉じるボタンを追加する。
     *
     * @param rootStage         ダイアログ共通のrootstage
     * @param navigationGroup   ダイアログ共通の最背面の親 Group
     * @param baseGroup         基準にする Actor
     */
    public void addCloseButton(RootStage rootStage, Group navigationGroup, Group baseGroup) {

        // Width and height include the base group's scale, so the layer matches its drawn size,
        // e.g. width 600 at scaleX 0.5 gives 300.
        closeButtonLayer.setSize(baseGroup.getWidth() * baseGroup.getScaleX(),
                                 baseGroup.getHeight() * baseGroup.getScaleY());

        navigationGroup.addActor(closeButtonLayer);
        PositionUtil.setCenter(closeButtonLayer, 10f, 10f);
        // Only children take touches, so taps on the empty layer fall through to actors behind it
        // while the button still responds.
        closeButtonLayer.setTouchable(Touchable.childrenOnly);

        // ボタン押した時の処理
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Goes through clickCloseButton, so a subclass that overrides that method changes
                // what the button does.
                clickCloseButton();
            }
        };
        // Multiplies the button's existing scale rather than replacing it.
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        closeButtonLayer.addActor(closeButton);
        // レイヤーの右上を基準に配置
        PositionUtil.setAnchor(closeButton, Align.topRight, (isMini) ? -10 : -20, (isMini) ? -25 : -40);
    }

    /**
     * 閉じるボタンクリック時の処理
     */
    public void clickCloseButton() {

        // ダイアログを閉じる.
        dialog.closeScene();
    }
}
