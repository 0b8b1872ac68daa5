/*
 * Confirmation dialog for cancelling a travel: it shows a localized title and message and one
 * button. Clicking it pushes -1 into the travel model, returns the travel window to its initial
 * display, tells the destination it was cancelled, and closes the dialog. The constructor only
 * stores the three collaborators, and only that click handler uses them.
 */
package com.tallerex.kasukabecity.scene.travel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.travel.layout.TravelDestination;
import com.tallerex.kasukabecity.scene.travel.layout.TravelWindow;
import com.tallerex.kasukabecity.scene.travel.model.TravelWindowModel;

public class TravelCancelDialog extends CommonWindow {

	private TravelDestination travelDestination;
	private TravelWindow travelWindow;
	private TravelWindowModel model;

	/**
	 * The window, destination and model are kept as given and read only when the button is
	 * clicked, so they must still be usable for as long as the dialog can be clicked.
	 */
	public TravelCancelDialog(RootStage rootStage, TravelWindow travelWindow, TravelDestination travelDestination, TravelWindowModel model) {
		super(rootStage, true);
		this.travelWindow = travelWindow;
		this.travelDestination = travelDestination;
		this.model = model;
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		LabelObject title = new LabelObject(FontType.DEFAULT, 32);
		title.setAlignment(Align.center);
		title.setText(LocalizeHolder.INSTANCE.getText("ep_text22"));
		window.addActor(title);
		// Title sits 80 above the window centre and the message 25 above, so the message stays
		// below the title and above the button at -100.
		PositionUtil.setCenter(title, 0, 80);
		LabelObject message = new LabelObject(FontType.DEFAULT, 20);
		message.setAlignment(Align.center);
		message.setText(LocalizeHolder.INSTANCE.getText("ep_text23"));
		window.addActor(message);
		PositionUtil.setCenter(message, 0, 25);

		CommonButton cancel = new CommonButton(rootStage) {
			public void onClick() {
				Logger.debug("Canceled");
				// Order matters here: the model is updated before the window is redrawn and the
				// destination notified, and closeScene runs last so the dialog goes away only
				// after that state is reset.
				model.update(-1);
				travelWindow.showInit();
				travelDestination.onCancel();
				closeScene();
			}
		};
		window.addActor(cancel);
		PositionUtil.setAnchor(cancel, Align.center, 0, -100);
		{
			// The label is added to the button's imageGroup, not the window, so its centre (0,0)
			// is relative to the button.
			LabelObject label = new LabelObject(FontType.DEFAULT, 34);
			label.setAlignment(Align.center);
			label.setText(LocalizeHolder.INSTANCE.getText("ep_text24"));
			cancel.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);
		}
	}

}
