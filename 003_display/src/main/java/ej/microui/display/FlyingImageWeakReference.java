package ej.microui.display;

import ej.bon.Constants;

public class FlyingImageWeakReference
    extends OffscreenWeakReference {

  /**
   * id of the skin image
   */
  private final int skinID;

  /**
   * id of the back image
   */
  private final int backID;

  /**
   * Creates a new {@link FlyingImageWeakReference}
   *
   * @param ref
   *          the {@link FlyingImageImpl} to put in the weak
   *          reference.
   * @param skin
   *          the skin image
   * @param back
   *          the back image
   */
  public FlyingImageWeakReference(FlyingImageImpl ref, Image skin, Image back) {
    super(ref, 0, false);
    // The ids are kept only for the log text written by toString.
    this.skinID = skin.hashCode();
    this.backID = back.hashCode();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public OffscreenWeakReference remove() {
    // Unregistering from the manager first keeps the paint loops from visiting this image once it
    // is released.
    FlyingImageManager.remove(this);
    return super.remove();
  }

  @Override
  public void toString(StringBuilder buf) {
    // When image logs are disabled, nothing is appended.
    if(Constants.getBoolean("com.microej.library.microui.images.logs.enabled")){
      buf.append("FlyIm ");
      super.toString(buf);
      buf.append("\timages id: 0x");
      buf.append(Integer.toHexString(this.skinID));
      buf.append(" and 0x");
      buf.append(Integer.toHexString(this.backID));
    }
  }
}
