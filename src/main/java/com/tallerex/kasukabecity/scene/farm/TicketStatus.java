/*
 * Shows a single count, either free-market tickets or gacha medals, beside that kind's icon. Both
 * counts are copied from coreData when the counter is built and again on every setType. Switching
 * kinds therefore resyncs with the data and drops any addTicket changes made since. Between those
 * calls only addTicket moves the counts, and refresh shows whichever one matches the current type.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Ticket or medal counter shown in the status bar while the free market or the gacha is open. Like
 * the other counters it keeps its own displayed values, which addTicket moves.
 */
public class TicketStatus extends Group {
    private final RootStage rootStage;
    private final LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 26);
    private final Group iconGroup = new Group();
    /**
     * Defaults to gacha medal, but the icon group stays empty until setType runs.
     */
    private TicketMedalType type = TicketMedalType.GACHA_MEDAL;
    private int freeMarket;
    private int gachaMedal;

    public TicketStatus(RootStage rootStage) {
        this.rootStage = rootStage;
        setSize(200, 50);
        CoreData coreData = rootStage.gameData.coreData;
        freeMarket = coreData.roulette_ticket;
        gachaMedal = coreData.gacha_medal;
        iconGroup.setSize(50, 50);
        addActor(iconGroup);
        PositionUtil.setAnchor(iconGroup, Align.left, 0, 0);
        addActor(label);
        label.setAlignment(Align.right);
        label.setSize(140, 40);
        PositionUtil.setAnchor(label, Align.right, -5, 0);
    }

    /** Switches the counter to the given kind, re-read from the game data. */
    public void setType(TicketMedalType type) {
        this.type = type;
        CoreData coreData = rootStage.gameData.coreData;
        freeMarket = coreData.roulette_ticket;
        gachaMedal = coreData.gacha_medal;
        // The old icon is removed first, so repeated calls never stack icons.
        iconGroup.clearChildren();
        GeneralIcon icon = new GeneralIcon(rootStage, type.iconType, 0, 0.5f, false);
        iconGroup.addActor(icon);
        PositionUtil.setCenter(icon, 0, 0);
        refresh();
    }

    /** Moves the displayed count only; negative values are spending. */
    public void addTicket(TicketMedalType type, int count) {
        // Every type other than FREE_MARKET moves the gacha medal count. The label shows the
        // change only when it matches the current type.
        if (type == TicketMedalType.FREE_MARKET) {
            freeMarket += count;
        } else {
            gachaMedal += count;
        }
        refresh();
    }

    private void refresh() {
        label.setText(Integer.toString(type == TicketMedalType.FREE_MARKET ? freeMarket : gachaMedal));
    }
}
