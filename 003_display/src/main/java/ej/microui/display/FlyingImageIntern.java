package ej.microui.display;

/**
 * A flying image is an image painted over the content of a display. The
 * background hidden by the image is saved and restored when the image moves or
 * is hidden.
 */
public interface FlyingImageIntern {

  /**
   * Set the skin of the flying image
   *
   * @param display
   *          the associated Display
   * @param skin
   *          the image to use as flying image
   */
  void initialize(Display display, Image skin);

  /**
   * return if the flying image is shown
   *
   * @return true if the flying image is shown
   */
  boolean isShown();

  /**
   * request display events for flying image repaint
   */
  void repaint();

  /**
   * return the skin Image
   *
   * @return the skin Image
   */
  Image getImage();

  /**
   * change the location of the flying image skin
   *
   * @param x
   *          the x location of the flying image skin
   * @param y
   *          the y location of the flying image skin
   */
  void setLocation(int x, int y);

  /**
   * return the x location of the flying image skin
   *
   * @return the x location of the flying image skin
   */
  int getX();

  /**
   * return the y location of the flying image skin
   *
   * @return the y location of the flying image skin
   */
  int getY();

  /**
   * return the display which own the flying image
   *
   * @return the display which own the flying image
   */
  Display getDisplay();

  /**
   * invoked when the flying image is shown or hidden
   *
   * @param gc
   *          the graphic context where the flying image should be drawn
   * @param show
   *          flag to notify whether the flying image is shown or hidden.
   */
  void setShown(GraphicsContext gc, boolean show);

  /**
   * request display events for flying image show/hide
   *
   * @param show
   *          boolean indicating if we want to show (true) or hide (false) the
   *          flying image
   */
  void addFlyImageShowHideEvent(boolean show);
}
