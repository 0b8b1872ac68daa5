/*
 * Shows a server-maintenance notice whose title and message come from a maintenance response in
 * the session language, with localized default texts when no response is given. The back key is
 * ignored, and the button runs onOk before the normal close.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.api.common.model.MaintenanceRes;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class ServerMaintenanceDialog extends MessageDialog {
	private final MaintenanceRes maintenanceRes;

	public ServerMaintenanceDialog(RootStage rootStage, MaintenanceRes maintenanceRes) {
		// Title and content come from static helpers because the super call runs before the field
		// can be assigned.
		super(rootStage, title(maintenanceRes, rootStage.gameData.sessionData.lang), content(maintenanceRes,
				rootStage.gameData.sessionData.lang));
		this.maintenanceRes = maintenanceRes;
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		// Replaces the button text set by the parent with this dialog's own localized label.
		label.setText(buttonText());
	}

	@Override
	protected void onBack() {
		// dialogを閉じる操作は禁止なのでこのイベントは何もしない
	}

	@Override
	public void clickCloseButton() {
		onOk();
		super.clickCloseButton();
	}

	@Override
	protected void showContent(String text) {
		// Ignores the passed text and recomputes the content from the stored response in the
		// current session language.
		super.showContent(content(maintenanceRes, rootStage.gameData.sessionData.lang));
	}

	private static String title(MaintenanceRes maintenanceRes, Lang lang) {
		if (null == maintenanceRes) {
			return LocalizeHolder.INSTANCE.getText("system_3");
		}

		// Japanese uses the _ja fields; every other language gets the _en fields.
		if (lang == Lang.JA) {
			return maintenanceRes.maintenance_title_ja;
		} else {
			return maintenanceRes.maintenance_title_en;
		}
	}

	private static String content(MaintenanceRes maintenanceRes, Lang lang) {
		if (null == maintenanceRes) {
			return LocalizeHolder.INSTANCE.getText("system_4");
		}

		if (lang == Lang.JA) {
			return maintenanceRes.maintenance_message_ja;
		} else {
			return maintenanceRes.maintenance_message_en;
		}
	}

	private static String buttonText() {
		return LocalizeHolder.INSTANCE.getText("system_5");
	}

}
