/*
 * Full-screen lock screen that draws the logo over a plain fill, with a hint bar at the bottom. It
 * has a dark state and a lit state, kept in backlightOn. The fire key, or a tap on the hint,
 * switches to lit with the light level at 50. While lit, the star key or a tap on the top-left
 * unlock label leaves the lit state, sets the lights to 100 and returns to the previous screen.
 * The UI thread and the shared timer's tasks both reach the state, so it is read and changed only
 * through synchronized methods.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LockScreenCanvas extends Canvas {
   /**
    * One timer for all instances; it runs the task scheduled in the constructor and the one
    * scheduled when the screen is lit.
    */
   private static Timer timer = new Timer();
   private boolean backlightOn;
   private Image background;
   private Font font;
   /**
    * Pending task from activateBacklight. deactivateBacklight cancels and clears it, so at most
    * one is scheduled at a time.
    */
   private TimerTask offTask = null;
   private int offsetX;
   private int offsetY;
   /**
    * Size of the top-left tap area that unlocks; it matches the unlock label drawn in paint.
    */
   private int unlockTextWidth;
   private int unlockTextHeight;
   /**
    * Bounds of the bottom tap area that wakes the screen, centred on the short hint text.
    */
   private int hintX;
   private int hintY;
   private int hintWidth;
   private int hintHeight;

   public LockScreenCanvas() {
      this.backlightOn = false;
      this.background = IconImages.logoIcon;
      this.font = Font.getFont(Font.getDefaultFont().getFace(), Font.getDefaultFont().getStyle(), Font.SIZE_LARGE);
      this.setFullScreenMode(true);
      this.offsetX = 0;
      this.offsetY = 0;
      this.unlockTextWidth = this.font.stringWidth("点此处解锁");
      this.unlockTextHeight = this.font.getHeight();
      this.hintWidth = this.font.stringWidth("按*解锁");
      this.hintHeight = this.font.getHeight();
      // Example: a width of 240 and a hint width of 80 give hintX 80; hintY puts the area on the
      // bottom font line.
      this.hintX = (this.getWidth() - this.hintWidth) / 2;
      this.hintY = this.getHeight() - this.hintHeight;
      TimeoutTask timeoutTask = new TimeoutTask(this);
      // The timeout task gets this canvas and runs once, after 2 seconds.
      timer.schedule(timeoutTask, 2000L);
   }

   protected final void paint(Graphics g) {
      g.setColor(13494271);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      // The bar is one font line plus 2 px; the logo is centred in the space above it.
      int barHeight = this.font.getHeight() + 2;
      if(this.background != null) {
         g.drawImage(this.background, this.getWidth() / 2, (this.getHeight() - barHeight) / 2, Graphics.VCENTER | Graphics.HCENTER);
      }

      String hint;
      // In the dark state the hint asks for the select key first, then star; in the lit state it
      // asks only for star.
      if(!this.isBacklightOn()) {
         hint = "先按确定键再按*解锁";
      } else {
         hint = "按*解锁";
      }

      g.setColor(Settings.backgroundColor);
      g.fillRect(0, this.getHeight() - barHeight - 1, this.getWidth(), barHeight);
      g.setFont(this.font);
      g.setColor(Settings.highlightColor);
      g.drawString(hint, this.getWidth() / 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
      // The unlock label appears only on touch screens and only while lit, the same condition
      // pointerPressed applies to its tap area.
      if(this.hasPointerEvents() && this.isBacklightOn()) {
         g.setColor(Settings.backgroundColor);
         g.fillRect(0, 0, this.unlockTextWidth, this.unlockTextHeight);
         g.setColor(Settings.highlightColor);
         g.drawString("点此处解锁", 0, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Sets the lit state and light level 50 only once; later calls while lit do nothing. A
    * RepaintTask is scheduled only if none is pending.
    */
   private synchronized void activateBacklight() {
      if(!this.backlightOn) {
         this.backlightOn = true;
         AudioPlayer.setLights(50);
         if(this.offTask == null) {
            this.offTask = new RepaintTask(this);
            timer.schedule(this.offTask, 2000L);
         }

      }
   }

   /**
    * Works the same when already dark: the lights go to 0 and any pending task is dropped.
    */
   private synchronized void deactivateBacklight() {
      this.backlightOn = false;
      AudioPlayer.setLights(0);
      if(this.offTask != null) {
         this.offTask.cancel();
         this.offTask = null;
      }

   }

   private synchronized boolean isBacklightOn() {
      return this.backlightOn;
   }

   /**
    * Every key stops sound first. Digits, pound and key code -10 only refresh the light level.
    * Star while lit unlocks. Other keys are mapped to game actions.
    */
   protected final void keyPressed(int keyCode) {
      SoundPlayer.requestStop();
      System.out.println("keycode=" + keyCode);
      switch(keyCode) {
      case -10:
      case Canvas.KEY_POUND:
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
         break;
      case Canvas.KEY_STAR:
         if(this.isBacklightOn()) {
            this.deactivateBacklight();
            // The lights are set to 100 on both sides of goBack, after deactivateBacklight turned
            // them to 0.
            AudioPlayer.setLights(100);
            ScreenNavigator.goBack();
            AudioPlayer.setLights(100);
            return;
         }
         break;
      default:
         int gameAction = this.getGameAction(keyCode);
         // The fire action wakes the backlight from the dark state.
         if(gameAction == Canvas.FIRE && !this.isBacklightOn()) {
            this.activateBacklight();
            this.repaint();
            return;
         }
         break;
      }

      // Any key that neither unlocked nor woke the screen keeps the current level: 50 while lit, 0
      // while dark.
      if(this.isBacklightOn()) {
         System.out.println("back light = 50");
         AudioPlayer.setLights(50);
         return;
      }
      System.out.println("back light = 0");
      AudioPlayer.setLights(0);
   }

   protected final void pointerPressed(int x, int y) {
      // A tap on the unlock label unlocks only while lit; a tap on the hint wakes the screen only
      // while dark; other taps do nothing.
      if(x >= 0 && y >= 0 && x <= 0 + this.unlockTextWidth && y <= 0 + this.unlockTextHeight) {
         if(this.isBacklightOn()) {
            this.deactivateBacklight();
            AudioPlayer.setLights(100);
            ScreenNavigator.goBack();
         }
      } else if(x >= this.hintX && y >= this.hintY && x <= this.hintX + this.hintWidth && y <= this.hintY + this.hintHeight && !this.isBacklightOn()) {
         this.activateBacklight();
         this.repaint();
      }

   }

   /**
    * Only the hint area is recomputed; the unlock label stays at the origin with its size
    * unchanged.
    */
   protected final void sizeChanged(int w, int h) {
      this.hintWidth = this.font.stringWidth("按*解锁");
      this.hintHeight = this.font.getHeight();
      this.hintX = (this.getWidth() - this.hintWidth) / 2;
      this.hintY = this.getHeight() - this.hintHeight;
      this.repaint();
   }

   /**
    * Gives other classes in the package access to the private deactivateBacklight.
    */
   static void releaseBacklight(LockScreenCanvas canvas) {
      canvas.deactivateBacklight();
   }
}
