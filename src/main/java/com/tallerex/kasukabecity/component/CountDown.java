/*
 * A centred bold label shows the time left until an absolute deadline. It is rebuilt once when
 * init runs and then every 60 seconds by a repeating action. A second repeating action pulses the
 * component's scale. dispose releases anything registered in autoDisposables after the base
 * cleanup.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.concurrent.TimeUnit;

public class CountDown extends AbstractComponent {
  /**
   * Each entry is disposed when the component is disposed, after super.dispose().
   */
  protected Array<Disposable> autoDisposables = new Array<Disposable>();
  /**
   * This is read only inside init, so it must be set before init to affect the pulse.
   */
  public float baseScale = 1;
  
  private final RootStage rootStage;
  /**
   * The deadline in epoch milliseconds, compared with System.currentTimeMillis().
   */
  final long limit;
  
  public CountDown(RootStage rootStage, long limit) {
    this.rootStage = rootStage;
    this.limit = limit;
  }
  
  @Override
  public void init() {
    final LabelObject remainingTimeLabel = new LabelObject(FontType.BOLD, 25);
    remainingTimeLabel.setAlignment(Align.center);
    setSize(180, 32);
    addActor(remainingTimeLabel);
    final Runnable runnable = new Runnable() {
      private final String remainingText = LocalizeHolder.INSTANCE.getText("w_remaining");
      private final String dayText = LocalizeHolder.INSTANCE.getText("w_day");
      private final String hourText = LocalizeHolder.INSTANCE.getText("w_hr");
      
      @Override
      public void run() {
        // Example: 90,000,000 ms left is 25 h, so remainD is 1 and remainH is 1. After the
        // deadline, remain is negative, days stay hidden and the hours can show as zero or
        // negative.
        long remain = limit - System.currentTimeMillis();
        long remainD = TimeUnit.MILLISECONDS.toDays(remain);
        long remainH = TimeUnit.MILLISECONDS.toHours(remain - TimeUnit.DAYS.toMillis(remainD));
        StringBuilder builder = new StringBuilder(remainingText);
        // The day part is left out when the count is zero, but hours are always shown.
        if (0 < remainD) {
          builder.append(remainD + dayText);
        }
        builder.append(remainH + hourText);
        remainingTimeLabel.setText(builder.toString());
        remainingTimeLabel.pack();
        PositionUtil.setCenter(remainingTimeLabel, 0, 0);
      }
    };
    // The delay comes before the run, so the first scheduled refresh happens only after 60
    // seconds.
    addAction(Actions.forever(Actions.delay(60, Actions.run(runnable))));
    // Running once now keeps the label from staying empty during that first minute.
    runnable.run();
    // The component pulses up to 1.1× and back over 0.5 s each way. The target scales are fixed
    // from the scale at init time.
    addAction(Actions.forever(Actions.sequence(Actions.scaleTo(baseScale * getScaleX() * 1.1f, baseScale * getScaleX() * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(baseScale * getScaleX(), baseScale * getScaleX(), 0.5f, Interpolation.pow2))));
    
  }
  
  @Override
  public void dispose() {
    super.dispose();
    for (Disposable disposable : autoDisposables) {
      disposable.dispose();
    }
  }
}
