/*
 * Shows two bundled text documents in one vertically scrolling window. Each file is read with its
 * first line as a centered title and the rest as left-aligned body text, and the four wrapped
 * labels are stacked in a 650-wide vertical group inside a scroll pane 80% of the window height
 * tall.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

import java.io.BufferedReader;
import java.io.IOException;

public class ShikinKessaiDialog extends CommonWindow {

	public ShikinKessaiDialog(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		VerticalGroup vg = new VerticalGroup();
		vg.setWidth(650);

		addTextActor(vg, getShikinKessaiText("docs/shikin_kessai.txt"));
		addTextActor(vg, getShikinKessaiText("docs/tokutei.txt"));

		ScrollPaneV scroll = new ScrollPaneV(rootStage, vg);
		// The pane is 680 wide, 30 more than the 650-wide content.
		scroll.setSize(680, window.getHeight() * 0.8f);
		window.addActor(scroll);
		PositionUtil.setCenter(scroll, -15, -20);
	}

	// 1行目をタイトル、残りを本文として読み込む
	private static String[] getShikinKessaiText(String path) {
		 try {
			 // Reads the internal asset as UTF-8 with a 1024-character buffer.
			 BufferedReader bufferedReader = Gdx.files.internal(path).reader(1024, "UTF-8");
			 // readLine returns null for an empty file, so the title is then null.
			 String title = bufferedReader.readLine();
			 String kessaiText;
			 {
				 StringBuilder stringBuilder = new StringBuilder();
				 String str;
				 while ((str = bufferedReader.readLine()) != null) {
					 stringBuilder.append(str);
					 // Each line gets a newline appended, so a non-empty body ends with "\n".
					 stringBuilder.append("\n");
				 }
				 kessaiText = stringBuilder.toString();
			 }
			 return new String[]{title, kessaiText};
		 } catch (IOException e) {
			 // A read error yields a blank title and body rather than propagating.
			 return new String[]{"", ""};
		 }
	 }

	private void addTextActor(VerticalGroup vg, String[] text) {
		{
			Group group = new Group();
			LabelObject label = new LabelObject(FontType.DEFAULT, 26);
			label.setWidth(650);
			label.setAlignment(Align.center);
			label.setWrap(true);
			label.setText(text[0]);
			// Wrap and a fixed width are set before layout, so getPrefHeight reflects the wrapped
			// line count.
			label.layout();
			label.setHeight(label.getPrefHeight());

			group.addActor(label);
			// The wrapper group takes the label's size so the VerticalGroup stacks it at its real
			// height.
			group.setSize(label.getWidth(), label.getHeight());
			vg.addActor(group);
		}

		{
			Group group = new Group();
			LabelObject label = new LabelObject(FontType.DEFAULT, 19);
			label.setWidth(650);
			label.setAlignment(Align.left);
			label.setWrap(true);
			label.setText(text[1]);
			label.layout();
			label.setHeight(label.getPrefHeight());

			group.addActor(label);
			group.setSize(label.getWidth(), label.getHeight());
			vg.addActor(group);
		}
	}
}
