package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Implementation of FlyingImageIntern.
 *
 * <p>A flying image is composed of 2 images :
 * <ul>
 *   <li>The skin : it is the image to display as the flying image</li>
 *   <li>The back image : this is the background saved behind the skin</li>
 * </ul>
 *
 * <p>The painting is handled through the display events.</p>
 */
public class FlyingImageImpl implements FlyingImageIntern {

  /**
   * the associated display
   */
  private Display display;

  /**
   * the x location of the skin
   */
  public int skinX;

  /**
   * the y location of the skin
   */
  public int skinY;

  /**
   * the x location of the back image
   */
  public int backX;

  /**
   * the y location of the back image
   */
  public int backY;

  /**
   * the skin image which is displayed as a flying image
   */
  public Image skin;

  /**
   * the back image which is displayed behind the skin image
   */
  public Image back;

  /**
   * a flag indicating if the flying image is shown
   */
  private boolean shown;

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(Display display, Image skin) {
    int width = skin.getWidth();
    int height = skin.getHeight();

    Image backImage;
    try {
      // The back image has the size of the skin so it can hold the whole area the skin covers.
      backImage = Image.createImage(display, width, height);
    } catch (OutOfMemoryError e) {
      throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), 17));
    }

    // Fields are set only after the allocation succeeds, so an out of memory failure leaves this
    // instance without a display and not registered with the manager.
    this.skin = skin;
    this.back = backImage;
    this.display = display;
    FlyingImageManager.add(
        new FlyingImageWeakReference(this, skin, backImage));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isShown() {
    return this.shown;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void repaint() {
    // This only queues an event on the display pump with this instance as its data. Nothing is
    // painted here.
    this.display.pump.sendDisplayEventWithEventData(createRepaintEvent(), this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Image getImage() {
    return this.skin;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLocation(int x, int y) {
    // Only the new position is stored here. Painting happens when the repaint event is handled,
    // and the previous area is then restored from backX and backY.
    this.skinX = x;
    this.skinY = y;
    this.repaint();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getX() {
    return this.skinX;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getY() {
    return this.skinY;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Display getDisplay() {
    return this.display;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setShown(GraphicsContext gc, boolean show) {
    // Every background is restored before the flag changes and every skin is painted after it. A
    // hidden image therefore gets its background back and is not painted again, while a newly
    // shown one saves its background before its skin is drawn.
    FlyingImageManager.changeBackground(gc, true);
    this.shown = show;
    FlyingImageManager.changeBackground(gc, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addFlyImageShowHideEvent(boolean show) {
    this.display.pump.sendDisplayEventWithEventData(
        createShowHideEvent(show), this);
  }

  /**
   * Restores the saved background behind the flying image, if it is shown.
   *
   * @param gc
   *          the context paint
   */
  public void paintBack(GraphicsContext gc) {
    if (isShown()) {
      NSystemDisplay.drawRegion(
          this.back.getGraphicalEngineData(),
          0,
          0,
          this.back.getWidth(),
          this.back.getHeight(),
          gc.getGraphicalEngineMetadata(),
          this.backX,
          this.backY,
          255,
          true);
    }
  }

  /**
   * Saves the background behind the skin then paints the skin, if the flying
   * image is shown.
   *
   * @param gc
   *          the context paint
   * @param w
   *          the display width
   * @param h
   *          the display height
   */
  public void paintSkin(GraphicsContext gc, int w, int h) {
    if (isShown()) {
      int skinX = this.skinX;
      int skinY = this.skinY;
      int width = this.back.getWidth();
      int height = this.back.getHeight();
      int destX = 0;
      int destY = 0;

      // clip top left corner
      if (skinX < 0) {
        // Worked example with a 50 pixel wide skin on a 100 pixel display: at skinX -10 the copy
        // keeps 40 columns. They are taken from screen column 0 and stored from back column 10.
        width += skinX;
        destX -= skinX;
        skinX = 0;
      }
      if (skinY < 0) {
        height += skinY;
        destY -= skinY;
        skinY = 0;
      }
      // clip right side
      if ((skinX + width) > w) {
        // At skinX 90 the width becomes 10, so the copy never reads past the right edge of the
        // display.
        width = w - skinX;
      }
      // clip bottom side
      if ((skinY + height) > h) {
        height = h - skinY;
      }

      // A skin lying fully outside the display leaves width or height at zero or below, and then
      // nothing is saved or drawn.
      if ((width > 0) && (height > 0)) {
        // copy gc to backup (the area that is going to be hidden by the skin)
        NSystemDisplay.drawRegion(
            gc.getGraphicalEngineMetadata(),
            skinX,
            skinY,
            width,
            height,
            this.back.getGraphicalEngineData(),
            destX,
            destY,
            255,
            true);

        // copy skin over gc, at its unclipped position (the natives clip to the display)
        NSystemDisplay.drawRegion(
            this.skin.getGraphicalEngineData(),
            0,
            0,
            this.skin.getWidth(),
            this.skin.getHeight(),
            gc.getGraphicalEngineMetadata(),
            this.skinX,
            this.skinY,
            255,
            true);
      }

      // The unclipped position is recorded even when nothing was copied, and paintBack restores the
      // back image at this position: the saved columns and lines sit at the same offsets in back
      // as on the display, and the rest falls off the display.
      this.backX = this.skinX;
      this.backY = this.skinY;
    }
  }

  /**
   * create the display event identifier for flying image repaint
   *
   * @return the flying image repaint event identifier
   */
  private int createRepaintEvent() {
    return DisplayEventData.REPAINT_MASK | DisplayEventData.PAINTFLYI_EVENT_MASK;
  }

  /**
   * create the display event identifier for flying image show/hide
   *
   * @param show
   *          boolean indicating if we want to show (true) or hide (false) the
   *          flying image
   * @return the flying image show/hide event identifier
   */
  private int createShowHideEvent(boolean show) {
    // Show gives 0x400000 and hide gives 0x410000.
    return DisplayEventData.FLYING_MASK
        | (show ? DisplayEventData.FLYI_SHOW_EVENT_MASK : DisplayEventData.FLYI_HIDE_EVENT_MASK);
  }
}
